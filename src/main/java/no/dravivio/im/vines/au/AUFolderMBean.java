package no.dravivio.im.vines.au;

import no.dravivio.mgt.MOID;

/**
 * Server-side interface of the folder of the radio-link units (AU) of a network element.
 * Implemented by the management server.
 */
public interface AUFolderMBean {

	/**
	 * Creates an AU.
	 */
	void createAU();

	/**
	 * Deletes an AU.
	 * @param au the AU
	 */
	void deleteAU(MOID au);
}
