package no.dravivio.im.tech.erp;

import no.dravivio.mgt.MOID;
import no.dravivio.standin.mgt.MgtStore;
import no.dravivio.standin.mgt.ObjectManagerStandIn;

/**
 * Stand-in for the server-side manager object ErpSvcMgr of a network element: creates and deletes
 * its objects (ERP) in the store, see {@link ObjectManagerStandIn}.
 */
public class ErpSvcMgr extends ObjectManagerStandIn {

	/**
	 * @param store the object store
	 * @param moid this manager
	 */
	public ErpSvcMgr(MgtStore store, MOID moid) {
		super(store, moid);
	}

	/** Creates a ERP. */
	public void createERP() {
		create("no.dravivio.im.tech.erp.ERP", "ERP");
	}

	/**
	 * Deletes a ERP.
	 * @param object the ERP
	 */
	public void deleteERP(MOID object) {
		delete("no.dravivio.im.tech.erp.ERP", object);
	}
}
