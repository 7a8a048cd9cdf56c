package no.dravivio.coreim.sysmgt;

import no.dravivio.mgt.MOID;
import no.dravivio.standin.mgt.MgtStore;

/**
 * Stand-in for the server-side management system object: its release and ICS are the
 * attributes "Release" and "Ics" of the data file.
 */
public class TMNSystem implements TMNSystemMBean {

	private final MgtStore store;

	private final MOID moid;

	/**
	 * @param store the object store
	 * @param moid this object
	 */
	public TMNSystem(MgtStore store, MOID moid) {
		this.store = store;
		this.moid = moid;
	}

	/** {@inheritDoc} */
	public MOID getId() {
		return moid;
	}

	/** {@inheritDoc} */
	public String getRelease() {
		synchronized (store) {
			return (String) store.get(moid).attributes.get("Release");
		}
	}

	/** {@inheritDoc} */
	public String getIcs() {
		synchronized (store) {
			return (String) store.get(moid).attributes.get("Ics");
		}
	}
}
