package no.dravivio.bs.util;

import java.util.Map;

import no.dravivio.mgt.MOID;
import no.dravivio.mgt.RID;
import no.dravivio.standin.mgt.MgtStore;

/**
 * Stand-in for the management server's running-configuration report: the report is written on
 * each request from what {@link MgtStore} holds now, one block per network element root
 * (object id "eqroot") with its attributes and the objects below it. Without any network
 * element there is no report (null).
 */
public class TMNRunningConfigReport implements TMNRunningConfigReportMBean {

	private static final String NL = "\n";

	private final MgtStore store;

	/**
	 * @param store the object store
	 * @param moid this object
	 */
	public TMNRunningConfigReport(MgtStore store, MOID moid) {
		this.store = store;
	}

	/**
	 * @return the report text, null when the store holds no network element
	 */
	public String getCurrentConfigReport() {
		StringBuilder b = new StringBuilder();
		synchronized (store) {
			for (MOID ne : store.query(new MOID(null, "eqroot", (RID) null))) {
				b.append("# Network element ").append(ne.getResourceId()).append(NL);
				attributes(b, store.get(ne).attributes, "  ");
				for (MOID child : store.children(ne)) {
					b.append("  ").append(child.getClassname()).append(' ').append(child.getObjectId()).append(NL);
					attributes(b, store.get(child).attributes, "    ");
				}
				b.append(NL);
			}
		}
		return b.length() == 0 ? null : "TMN running configuration" + NL + NL + b;
	}

	private static void attributes(StringBuilder b, Map<String, Object> atts, String indent) {
		for (Map.Entry<String, Object> e : atts.entrySet()) {
			b.append(indent).append(e.getKey()).append(" = ").append(e.getValue()).append(NL);
		}
	}
}
