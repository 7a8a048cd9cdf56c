package no.dravivio.im.vines.au;

import no.dravivio.mgt.AttributesOperationException;
import no.dravivio.mgt.InstanceNotFoundException;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.RID;
import no.dravivio.standin.mgt.MgtStore;

/**
 * Stand-in for the server-side folder of the radio-link units (AU) of a network element: the
 * units are the objects of class {@link #AU_CLASS} on the folder's resource in {@link MgtStore},
 * their object id is their index (1 to the folder's attribute "MaxAUs"). A new unit takes the
 * first free index below the folder's parent, the network element root.
 */
public class AUFolder implements AUFolderMBean {

	/** Class of the units. */
	public static final String AU_CLASS = "no.dravivio.im.vines.au.AU";

	private final MgtStore store;

	private final MOID moid;

	/**
	 * @param store the object store
	 * @param moid this folder
	 */
	public AUFolder(MgtStore store, MOID moid) {
		this.store = store;
		this.moid = moid;
	}

	/**
	 * Creates a unit at the first free index, with no address yet.
	 * @throws AttributesOperationException when every index is taken
	 */
	public void createAU() {
		synchronized (store) {
			int max = ((Integer) store.get(moid).attributes.get("MaxAUs")).intValue();
			for (int i = 1; i <= max; i++) {
				MOID au = new MOID(AU_CLASS, String.valueOf(i), moid.getResourceId());
				if (store.get(au) == null) {
					MOID root = store.get(moid).parent;
					MgtStore.Mo mo = store.add(au, root == null ? moid : root);
					mo.attributes.put("AuIpAddress", "0.0.0.0");
					mo.attributes.put("AuUserName", "admin");
					mo.attributes.put("AuPassword", "admin");
					return;
				}
			}
		}
		throw new AttributesOperationException("Create AU failed: No entries in table AU (" + moid.getResourceId() + ")");
	}

	/**
	 * Deletes a unit of this folder's network element.
	 * @param au the unit
	 * @throws InstanceNotFoundException when there is no such unit
	 */
	public void deleteAU(MOID au) {
		RID rid = moid.getResourceId();
		if (!AU_CLASS.equals(au.getClassname()) || !rid.equals(au.getResourceId()) || !store.remove(au)) {
			throw new InstanceNotFoundException("No AU " + au);
		}
	}
}
