package no.dravivio.im.tech.lag;

import no.dravivio.mgt.MOID;
import no.dravivio.standin.mgt.MgtStore;
import no.dravivio.standin.mgt.ObjectManagerStandIn;

/**
 * Stand-in for the server-side manager object LAGManager of a network element: creates and deletes
 * its objects (LAG) in the store, see {@link ObjectManagerStandIn}.
 */
public class LAGManager extends ObjectManagerStandIn {

	/**
	 * @param store the object store
	 * @param moid this manager
	 */
	public LAGManager(MgtStore store, MOID moid) {
		super(store, moid);
	}

	/** Creates a LAG. */
	public void createLAG() {
		create("no.dravivio.im.tech.lag.LAG", "LAG");
	}

	/**
	 * Deletes a LAG.
	 * @param object the LAG
	 */
	public void deleteLAG(MOID object) {
		delete("no.dravivio.im.tech.lag.LAG", object);
	}
}
