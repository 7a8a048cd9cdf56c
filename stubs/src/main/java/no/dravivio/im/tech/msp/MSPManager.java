package no.dravivio.im.tech.msp;

import no.dravivio.mgt.MOID;
import no.dravivio.standin.mgt.MgtStore;
import no.dravivio.standin.mgt.ObjectManagerStandIn;

/**
 * Stand-in for the server-side manager object MSPManager of a network element: creates and deletes
 * its objects (MSP MSP2) in the store, see {@link ObjectManagerStandIn}.
 */
public class MSPManager extends ObjectManagerStandIn {

	/**
	 * @param store the object store
	 * @param moid this manager
	 */
	public MSPManager(MgtStore store, MOID moid) {
		super(store, moid);
	}

	/** Creates a MSP. */
	public void createMSP() {
		create("no.dravivio.im.tech.msp.MSP", "MSP");
	}

	/**
	 * Deletes a MSP.
	 * @param object the MSP
	 */
	public void deleteMSP(MOID object) {
		delete("no.dravivio.im.tech.msp.MSP", object);
	}

	/** Creates a MSP2. */
	public void createMSP2() {
		create("no.dravivio.im.tech.msp.MSP2", "MSP2");
	}

	/**
	 * Deletes a MSP2.
	 * @param object the MSP2
	 */
	public void deleteMSP2(MOID object) {
		delete("no.dravivio.im.tech.msp.MSP2", object);
	}
}
