package no.dravivio.bs.swdl;

import no.dravivio.mgt.MOID;
import no.dravivio.standin.mgt.MgtStore;

/**
 * Stand-in for the management server's software download service of the network elements (with
 * script download): the same service as {@link AuSWDownload}, over the same data.
 */
public class SWDownload extends AuSWDownload {

	/**
	 * @param store the object store
	 * @param moid this service
	 */
	public SWDownload(MgtStore store, MOID moid) {
		super(store, moid);
	}
}
