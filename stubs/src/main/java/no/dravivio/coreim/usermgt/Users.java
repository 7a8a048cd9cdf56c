package no.dravivio.coreim.usermgt;

import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.InstanceAlreadyExistsException;
import no.dravivio.mgt.InstanceNotFoundException;
import no.dravivio.mgt.MOID;
import no.dravivio.standin.mgt.MgtStore;

/**
 * Stand-in for the server-side users table: adds and removes users (its children; removing
 * anything else is refused).
 */
public class Users implements UsersMBean {

	private final MgtStore store;

	private final MOID moid;

	/**
	 * @param store the object store
	 * @param moid this object
	 */
	public Users(MgtStore store, MOID moid) {
		this.store = store;
		this.moid = moid;
	}

	/** {@inheritDoc} */
	public MOID getId() {
		return moid;
	}

	/** {@inheritDoc} */
	public MOID addUser(AttributeList attributes) {
		String id = String.valueOf(attributes.getValue("UserId"));
		MOID user = new MOID(User.class.getName(), id, moid.getResourceId());
		if (store.get(user) != null) {
			throw new InstanceAlreadyExistsException("User " + id + " exists");
		}
		MgtStore.Mo mo = store.add(user, moid);
		synchronized (store) {
			for (Attribute a : attributes) {
				mo.attributes.put(a.getName(), a.getValue());
			}
		}
		return user;
	}

	/** {@inheritDoc} */
	public void removeUser(MOID user) {
		if (!store.children(moid).contains(user)) {
			throw new InstanceNotFoundException("No user " + user);
		}
		store.remove(user);
	}
}
