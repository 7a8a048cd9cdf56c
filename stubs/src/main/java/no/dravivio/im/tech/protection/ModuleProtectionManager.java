package no.dravivio.im.tech.protection;

import no.dravivio.mgt.MOID;
import no.dravivio.standin.mgt.MgtStore;
import no.dravivio.standin.mgt.ObjectManagerStandIn;

/**
 * Stand-in for the server-side manager object ModuleProtectionManager of a network element: creates and deletes
 * its objects (ModuleProtection) in the store, see {@link ObjectManagerStandIn}.
 */
public class ModuleProtectionManager extends ObjectManagerStandIn {

	/**
	 * @param store the object store
	 * @param moid this manager
	 */
	public ModuleProtectionManager(MgtStore store, MOID moid) {
		super(store, moid);
	}

	/** Creates a ModuleProtection. */
	public void createModuleProtection() {
		create("no.dravivio.im.tech.protection.ModuleProtection", "ModuleProtection");
	}

	/**
	 * Deletes a ModuleProtection.
	 * @param object the ModuleProtection
	 */
	public void deleteModuleProtection(MOID object) {
		delete("no.dravivio.im.tech.protection.ModuleProtection", object);
	}
}
