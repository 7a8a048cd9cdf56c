package no.dravivio.im.tech.pseudowire;

import no.dravivio.mgt.MOID;
import no.dravivio.standin.mgt.MgtStore;

/**
 * Stand-in for the server-side pseudowire (PWE3) manager of a network element: each pseudowire
 * is an object of class {@link #PW_CLASS} below the manager in {@link MgtStore}, numbered
 * "PW-1", "PW-2", ... by the first free number.
 */
public class PWE3 implements PWE3MBean {

	/** Class of the pseudowires. */
	public static final String PW_CLASS = "no.dravivio.im.tech.pseudowire.Pseudowire";

	private final MgtStore store;

	private final MOID moid;

	/**
	 * @param store the object store
	 * @param moid this manager
	 */
	public PWE3(MgtStore store, MOID moid) {
		this.store = store;
		this.moid = moid;
	}

	/**
	 * Creates a pseudowire, administratively down.
	 */
	public void createPseudowire() {
		synchronized (store) {
			int n = 1;
			while (store.get(new MOID(PW_CLASS, "PW-" + n, moid.getResourceId())) != null) {
				n++;
			}
			MgtStore.Mo pw = store.add(new MOID(PW_CLASS, "PW-" + n, moid.getResourceId()), moid);
			pw.attributes.put("Name", "PW-" + n);
			pw.attributes.put("AdminStatus", Integer.valueOf(2));
		}
	}
}
