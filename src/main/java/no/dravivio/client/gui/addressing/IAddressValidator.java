package no.dravivio.client.gui.addressing;

import no.dravivio.client.gui.ApplicationContext;

/**
 * Checks (and may rewrite) an address before a browser window opens it.
 */
public interface IAddressValidator {

	/** @return the address to open, or null to refuse it. */
	Address validateAddress(ApplicationContext appContext, Address address);
}
