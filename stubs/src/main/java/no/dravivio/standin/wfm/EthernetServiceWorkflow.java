package no.dravivio.standin.wfm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import no.dravivio.common.val.AxxEnum;
import no.dravivio.common.val.AxxEnumConstraint;
import no.dravivio.common.val.AxxInteger;
import no.dravivio.im.common.feedback.IFeedbackListener;
import no.dravivio.im.common.wfm.WFEngine;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.AxxMBTable;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.OperationException;
import no.dravivio.mgt.RID;
import no.dravivio.mgt.TableRef;
import no.dravivio.standin.mgt.MgtStore;

/**
 * Stand-in for the management server's workflow engine of the Ethernet service workflow ("ESC"):
 * the values the user sets are kept on its object in {@link MgtStore}; the choices it offers (the first one is
 * taken while none is chosen) are computed from the store for the selected network element ("NE"): the ports of the NE for a UNI
 * ("UniPort", class {@link #PORT_CLASS}), the transports ("EsTransport", the NE's objects of class
 * {@link #TRANSPORT_CLASS}, after the first choice "none") and the CoS mapping profiles of the
 * data file. It checks the names (UNI name 1 to 64 characters, not used on the NE; service name 1
 * to 128 characters: "UniNameError", "EsBasicError"). Commit creates, for task 1, a UNI (class
 * {@link #UNI_CLASS}) and, for task 2, an Ethernet service (class {@link #ES_CLASS}) below the
 * NE root, with a member of its VLAN id in the VLAN mux (class {@link #MUX_CLASS}) of its
 * transport, telling the feedback (an {@link IFeedbackListener}) of the operation; then the
 * workflow starts over with no values set.
 */
public class EthernetServiceWorkflow implements WFEngine {

	/** Class of the ports a UNI is made on. */
	public static final String PORT_CLASS = "no.dravivio.im.tech.device.Port";
	/** Class of the transports of an Ethernet service. */
	public static final String TRANSPORT_CLASS = "no.dravivio.im.vines.ethernet.WanPort";
	/** Class of the UNIs. */
	public static final String UNI_CLASS = "no.dravivio.im.vines.es.UNI";
	/** Class of the Ethernet services. */
	public static final String ES_CLASS = "no.dravivio.im.vines.es.EthernetService";
	/** Class of the VLAN muxes of a transport. */
	public static final String MUX_CLASS = "no.dravivio.im.vines.ethernet.L1VlanMux";

	private static final String[][] ENUMS = {
		{"UniLayer", "1", "Port based", "2", "VLAN based"},
		{"UniBundling", "1", "All to one", "2", "Bundling"},
		{"UniDefaultPortPriority", "0", "0", "1", "1", "2", "2", "3", "3", "4", "4", "5", "5", "6", "6", "7", "7"},
		{"UniFlowClassification", "1", "802.1p", "2", "DSCP"},
		{"UniBcStormProtection", "1", "on", "2", "off"},
		{"UniMcStormProtection", "1", "on", "2", "off"},
		{"EsTransportType", "1", "Local", "2", "L1 transport", "3", "VLAN"},
		{"CeVlanIdPreservation", "1", "on", "2", "off"},
		{"CeVlanCosPreservation", "1", "on", "2", "off"},
	};

	private static final String[][] COS_PROFILES = {{"Default", "0", "0", "1", "2", "2", "4", "3", "6"},
		{"Voice first", "0", "0", "1", "0", "2", "0", "3", "7"}};

	private final MgtStore store;

	private final MOID moid;

	/**
	 * @param store the object store
	 * @param moid this engine
	 */
	public EthernetServiceWorkflow(MgtStore store, MOID moid) {
		this.store = store;
		this.moid = moid;
	}

	private Map<String, Object> values() {
		return store.get(moid).attributes;
	}

	/** {@inheritDoc} */
	public Object get(String key) {
		synchronized (store) {
			Object v = values().get(key);
			if ("UniPort".equals(key)) {
				return choices(PORT_CLASS, false);
			}
			if ("EsTransport".equals(key)) {
				return choices(TRANSPORT_CLASS, true);
			}
			if ("EsTransportVFI".equals(key)) {
				return choices(null, true);
			}
			if ("EsCosMapping".equals(key)) {
				List<AttributeList> l = new ArrayList<AttributeList>();
				for (int i = 0; i < COS_PROFILES.length; i++) {
					AttributeList row = new AttributeList();
					row.add("Name", COS_PROFILES[i][0]);
					l.add(row);
				}
				return l;
			}
			if ("EsCosMappingTo8021p".equals(key)) {
				return cosTable();
			}
			if ("UniPortInfo".equals(key)) {
				List<AttributeList> ports = choices(PORT_CLASS, false);
				AttributeList port = values().get("UniPort") != null ? (AttributeList) values().get("UniPort")
						: ports.isEmpty() ? null : ports.get(0);
				if (port == null) {
					return null;
				}
				Map<String, Object> a = store.get((MOID) port.getValue("Id")).attributes;
				return a.get("Name") + ": operational state " + a.get("OperState") + ", interface " + a.get("IfIndex");
			}
			if ("UniNameError".equals(key)) {
				return uniNameError();
			}
			if ("EsBasicError".equals(key)) {
				String name = (String) values().get("EsName");
				return name == null || name.length() == 0 ? "The Ethernet service must have a name"
						: name.length() > 128 ? "The name of the Ethernet service is longer than 128 characters" : null;
			}
			if (v == null) {
				v = initial(key);
			}
			return v;
		}
	}

	private Object initial(String key) {
		for (int i = 0; i < ENUMS.length; i++) {
			if (ENUMS[i][0].equals(key)) {
				AxxEnumConstraint c = new AxxEnumConstraint(key);
				for (int j = 1; j < ENUMS[i].length; j += 2) {
					c.addValue(Integer.parseInt(ENUMS[i][j]), ENUMS[i][j + 1], ENUMS[i][j + 1], null);
				}
				return new AxxEnum(Integer.parseInt(ENUMS[i][1]), c);
			}
		}
		if ("SystemBridgeMode".equals(key) || "EsVlanId".equals(key) || "SelectedTask".equals(key)) {
			return Integer.valueOf(1);
		}
		if ("EsPushVlanTag".equals(key)) {
			return Boolean.FALSE;
		}
		if ("EsTransportMemberVlanIds".equals(key)) {
			Map<String, Object> m = new HashMap<String, Object>();
			values().put(key, m);
			return m;
		}
		return null;
	}

	/** The objects of a class on the selected NE as choices (Id, Name), optionally after "none". */
	private List<AttributeList> choices(String cls, boolean none) {
		List<AttributeList> l = new ArrayList<AttributeList>();
		if (none) {
			AttributeList row = new AttributeList();
			row.add("Name", "none");
			l.add(row);
		}
		MOID ne = (MOID) values().get("NE");
		if (cls != null && ne != null) {
			for (MOID m : store.query(new MOID(cls, null, ne.getResourceId()))) {
				AttributeList row = new AttributeList();
				row.add("Id", m);
				row.add("Name", store.get(m).attributes.get("Name"));
				l.add(row);
			}
		}
		return l;
	}

	private List<Map<String, Object>> cosTable() {
		AttributeList chosen = (AttributeList) values().get("EsCosMapping");
		String name = chosen == null ? COS_PROFILES[0][0] : String.valueOf(chosen.getValue("Name"));
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < COS_PROFILES.length; i++) {
			if (COS_PROFILES[i][0].equals(name)) {
				for (int j = 1; j < COS_PROFILES[i].length; j += 2) {
					Map<String, Object> row = new LinkedHashMap<String, Object>();
					row.put("Id", Integer.valueOf(j / 2));
					row.put("CosLevel", Integer.valueOf(COS_PROFILES[i][j]));
					row.put("Dot1pPriority", Integer.valueOf(COS_PROFILES[i][j + 1]));
					rows.add(row);
				}
			}
		}
		return rows;
	}

	private String uniNameError() {
		String name = (String) values().get("UniName");
		MOID ne = (MOID) values().get("NE");
		if (name == null || name.length() == 0) {
			return "The UNI must have a name";
		}
		if (name.length() > 64) {
			return "The UNI name is longer than 64 characters";
		}
		if (ne != null && store.get(new MOID(UNI_CLASS, name, ne.getResourceId())) != null) {
			return "The UNI name " + name + " is used on the network element";
		}
		return null;
	}

	/** {@inheritDoc} */
	public void set(String key, Object value) {
		synchronized (store) {
			if ("CLEAR_VALUE".equals(key)) {
				values().remove(value);
			} else {
				values().put(key, value);
			}
		}
	}

	/**
	 * Commits the workflow: creates the UNI (task 1) or the Ethernet service (task 2) on the NE; the
	 * service's VLAN id becomes a member of its transport's VLAN mux.
	 * @param feedback an {@link IFeedbackListener} told of the operation, or null
	 * @throws OperationException when no NE is selected or a name is refused
	 */
	public void commit(Object feedback) {
		IFeedbackListener l = feedback instanceof IFeedbackListener ? (IFeedbackListener) feedback : null;
		MOID created;
		String op;
		synchronized (store) {
			MOID ne = (MOID) values().get("NE");
			if (ne == null) {
				throw new OperationException("No network element selected");
			}
			boolean uni = ((Integer) get("SelectedTask")).intValue() == 1;
			op = uni ? "Create UNI" : "Create Ethernet service";
			String error = uni ? uniNameError() : (String) get("EsBasicError");
			if (error != null) {
				if (l != null) {
					l.registered(ne, op);
					l.cancelled(System.currentTimeMillis(), ne, op, error);
				}
				throw new OperationException(error);
			}
			String name = (String) values().get(uni ? "UniName" : "EsName");
			created = new MOID(uni ? UNI_CLASS : ES_CLASS, name, ne.getResourceId());
			MOID root = new MOID(null, "eqroot", ne.getResourceId());
			List<MOID> roots = store.query(root);
			MgtStore.Mo mo = store.add(created, roots.isEmpty() ? null : roots.get(0));
			mo.attributes.put("Name", name);
			String[] keys = uni ? new String[] {"UniPort", "UniLayer", "UniUntaggedVlan", "UniBundling",
				"UniDefaultPortPriority", "UniFlowClassification"} : new String[] {"EsDescription", "EsTransportType",
				"EsTransport", "EsVlanId", "EsPushVlanTag", "EsCosMapping", "CeVlanIdPreservation", "CeVlanCosPreservation"};
			for (int i = 0; i < keys.length; i++) {
				Object v = values().containsKey(keys[i]) ? values().get(keys[i]) : get(keys[i]);
				if (v instanceof List && !(v instanceof AttributeList)) {
					v = ((List) v).isEmpty() ? null : ((List) v).get(0);
				}
				mo.attributes.put(keys[i], v instanceof AttributeList ? ((AttributeList) v).getValue(
						((AttributeList) v).getValue("Id") != null ? "Id" : "Name") : v);
			}
			Object transport = mo.attributes.get("EsTransport");
			if (!uni && transport instanceof MOID) {
				for (MOID mux : store.children((MOID) transport)) {
					if (MUX_CLASS.equals(mux.getClassname())) {
						AttributeList member = new AttributeList();
						member.add("VlanId", new AxxInteger(((Integer) mo.attributes.get("EsVlanId")).longValue()));
						new AxxMBTable(store, ((TableRef) store.get(mux).attributes.get("L1VlanMuxMember")).getMoid()).addRow(member);
					}
				}
			}
			values().clear();
			values().put("Created", created);
		}
		if (l != null) {
			l.registered(created, op);
			l.update(System.currentTimeMillis(), created, op, 50, op + " " + created.getObjectId(), "");
			l.completed(System.currentTimeMillis(), created, op);
		}
	}

	/**
	 * @return the activity of the workflow: the summary after a commit, else the task selection
	 */
	public String getCurrentActivity() {
		synchronized (store) {
			return values().containsKey("Created") ? "SUMMARY" : "TASK_SELECTION";
		}
	}
}
