package no.dravivio.coreim.usermgt;

import no.dravivio.common.val.AxxStringEnum;
import no.dravivio.mgt.MOID;
import no.dravivio.standin.mgt.MgtStore;

/**
 * Stand-in for a server-side user: its role and its stored resources (kept as attributes
 * "Resource.&lt;name&gt;").
 */
public class User implements UserMBean {

	private final MgtStore store;

	private final MOID moid;

	/**
	 * @param store the object store
	 * @param moid this object
	 */
	public User(MgtStore store, MOID moid) {
		this.store = store;
		this.moid = moid;
	}

	/** {@inheritDoc} */
	public MOID getId() {
		return moid;
	}

	/** {@inheritDoc} */
	public AxxStringEnum getRole() {
		synchronized (store) {
			Object role = store.get(moid).attributes.get("Role");
			return new AxxStringEnum(role == null ? null : role.toString(), null, null);
		}
	}

	/** {@inheritDoc} */
	public String getResource(String name) {
		synchronized (store) {
			return (String) store.get(moid).attributes.get("Resource." + name);
		}
	}

	/** {@inheritDoc} */
	public void setResource(String name, String content) {
		synchronized (store) {
			if (content == null) {
				store.get(moid).attributes.remove("Resource." + name);
			} else {
				store.get(moid).attributes.put("Resource." + name, content);
			}
		}
	}
}
