package no.dravivio.client.gui.addressing;

/**
 * Something that shows an address and can be pointed at another one.
 */
public interface IAddressable {

	/** @return the address shown. */
	Address getAddress();

	/** Points this at a new address. */
	void setAddress(Address address);

	/** @return the addressable this one hands addresses on to. */
	IAddressable getAddressable();

	/** Sets the addressable this one hands addresses on to. */
	void setAddressable(IAddressable addressable);

	/** Shows an address. @return the address shown. */
	Address handleAddress(Address address);
}
