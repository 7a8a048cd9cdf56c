package no.dravivio.im.tech.nim;

import no.dravivio.mgt.MOID;
import no.dravivio.standin.mgt.MgtStore;
import no.dravivio.standin.mgt.ObjectManagerStandIn;

/**
 * Stand-in for the server-side manager object NIMManager of a network element: creates and deletes
 * its objects (NIM) in the store, see {@link ObjectManagerStandIn}.
 */
public class NIMManager extends ObjectManagerStandIn {

	/**
	 * @param store the object store
	 * @param moid this manager
	 */
	public NIMManager(MgtStore store, MOID moid) {
		super(store, moid);
	}

	/** Creates a NIM. */
	public void createNIM() {
		create("no.dravivio.im.tech.nim.NIM", "NIM");
	}

	/**
	 * Deletes a NIM.
	 * @param object the NIM
	 */
	public void deleteNIM(MOID object) {
		delete("no.dravivio.im.tech.nim.NIM", object);
	}
}
