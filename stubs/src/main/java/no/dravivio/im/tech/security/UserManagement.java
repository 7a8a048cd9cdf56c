package no.dravivio.im.tech.security;

import java.util.Map;

import no.dravivio.mgt.MOID;
import no.dravivio.mgt.OperationException;
import no.dravivio.standin.mgt.MgtStore;

/**
 * Stand-in for the user management of a network element on the management server: the NE user
 * the server works as ("UserName") and that user's password ("Password"), kept in the store.
 */
public class UserManagement implements UserManagementMBean {

	private final MgtStore store;

	private final MOID moid;

	/**
	 * @param store the object store
	 * @param moid this object
	 */
	public UserManagement(MgtStore store, MOID moid) {
		this.store = store;
		this.moid = moid;
	}

	/**
	 * Changes the password of the NE user.
	 * @param oldPassword the current password
	 * @param newPassword the new password
	 * @throws OperationException when the current password is wrong
	 */
	public void changePassword(String oldPassword, String newPassword) {
		synchronized (store) {
			Map<String, Object> atts = store.get(moid).attributes;
			if (!String.valueOf(atts.get("Password")).equals(oldPassword)) {
				throw new OperationException("Wrong password for user " + atts.get("UserName"));
			}
			atts.put("Password", newPassword);
		}
	}
}
