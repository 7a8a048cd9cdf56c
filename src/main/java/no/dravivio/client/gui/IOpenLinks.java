package no.dravivio.client.gui;

import no.dravivio.client.gui.addressing.Address;

/**
 * A window that opens links (addresses) itself.
 */
public interface IOpenLinks {

	/** Opens the address in this window. */
	void openLink(Address address);

	/** Opens the address in a new window. */
	void openLinkInNewWindow(Address address);
}
