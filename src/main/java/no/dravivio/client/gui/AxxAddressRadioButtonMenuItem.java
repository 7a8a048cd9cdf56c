package no.dravivio.client.gui;

import javax.swing.JRadioButtonMenuItem;

import no.dravivio.client.gui.addressing.Address;

/**
 * A radio menu item standing for an address (a view), labelled with the address label.
 */
public class AxxAddressRadioButtonMenuItem extends JRadioButtonMenuItem {

	private static final long serialVersionUID = 1L;

	private Address address;

	/** Creates the item. */
	public AxxAddressRadioButtonMenuItem(Address address) {
		super(address.getLabel());
		this.address = address;
	}

	/** The address. */
	public Address getAddress() {
		return address;
	}
}
