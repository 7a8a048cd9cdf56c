package no.dravivio.standin.mgt;

import no.dravivio.mgt.InstanceNotFoundException;
import no.dravivio.mgt.MOID;

/**
 * Stand-in base of the server-side manager objects of a network element that create and delete
 * objects of one kind (protection groups, link aggregation groups, rings, ...): each object is
 * an object of the kind's class below the manager in {@link MgtStore}, numbered "&lt;kind&gt;-1",
 * "&lt;kind&gt;-2", ... by the first free number.
 */
public abstract class ObjectManagerStandIn {

	private final MgtStore store;

	private final MOID moid;

	/**
	 * @param store the object store
	 * @param moid this manager
	 */
	protected ObjectManagerStandIn(MgtStore store, MOID moid) {
		this.store = store;
		this.moid = moid;
	}

	/**
	 * Creates an object of a kind below the manager.
	 * @param cls the class of the objects of the kind
	 * @param kind the kind, used in the object ids
	 * @return the new object
	 */
	protected MOID create(String cls, String kind) {
		synchronized (store) {
			int n = 1;
			while (store.get(new MOID(cls, kind + "-" + n, moid.getResourceId())) != null) {
				n++;
			}
			MOID id = new MOID(cls, kind + "-" + n, moid.getResourceId());
			store.add(id, moid).attributes.put("Name", kind + "-" + n);
			return id;
		}
	}

	/**
	 * Deletes an object of a kind below the manager.
	 * @param cls the class of the objects of the kind
	 * @param object the object
	 * @throws InstanceNotFoundException when the manager has no such object
	 */
	protected void delete(String cls, MOID object) {
		synchronized (store) {
			MgtStore.Mo mo = store.get(object);
			if (mo == null || !cls.equals(object.getClassname()) || !moid.equals(mo.parent) || !store.remove(object)) {
				throw new InstanceNotFoundException("No " + object);
			}
		}
	}
}
