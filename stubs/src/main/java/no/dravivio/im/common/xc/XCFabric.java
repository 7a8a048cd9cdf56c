package no.dravivio.im.common.xc;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.IStatusFeedback;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MBeanAttributeInfo;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.OperationException;
import no.dravivio.standin.mgt.ListIterator;
import no.dravivio.standin.mgt.MgtStore;

/**
 * Stand-in for the server-side cross-connection fabric of a network element: the cross-connects
 * are objects of class {@link #XC_CLASS} below the fabric in {@link MgtStore}, with the attribute
 * "Type" (50 sdh-to-int, 51 wan-to-int) and the attributes they were created with. Termination
 * points must read "S/P/D.C.B.K.L.M" (eight numbers); only A and the protection point may be
 * empty.
 */
public class XCFabric {

	/** Class of the cross-connect objects. */
	public static final String XC_CLASS = "no.dravivio.im.common.xc.XC";

	private static final Pattern TP = Pattern.compile("\\d+/\\d+/\\d+(\\.\\d+){5}");

	private static final String[] TPS = {"A", "InternalTp", "B", "Protection"};

	private final MgtStore store;

	private final MOID moid;

	/**
	 * @param store the object store
	 * @param moid this fabric
	 */
	public XCFabric(MgtStore store, MOID moid) {
		this.store = store;
		this.moid = moid;
	}

	/**
	 * @param type 50 or 51
	 * @return the attributes of a cross-connect of that type
	 */
	public MBeanAttributeInfo[] getSelectInfo(int type) {
		String[] names = type == 51 ? new String[] {"Id", "A", "InternalTp", "B", "Description", "Direction"}
				: new String[] {"Id", "InternalTp", "B", "Protection", "Description", "Direction"};
		MBeanAttributeInfo[] infos = new MBeanAttributeInfo[names.length];
		for (int i = 0; i < names.length; i++) {
			infos[i] = new MBeanAttributeInfo(names[i], String.class.getName(), MBeanAttributeInfo.SIMPLE, false);
		}
		return infos;
	}

	/**
	 * @param type 50 or 51
	 * @param select the attributes of each row
	 * @param where values a row must have
	 * @return the rows (AttributeList) of the cross-connects of that type
	 */
	public AxxIterator query(int type, String[] select, XcWhere where) {
		List<AttributeList> rows = new ArrayList<AttributeList>();
		synchronized (store) {
			for (MOID id : store.children(moid)) {
				MgtStore.Mo xc = store.get(id);
				if (!Integer.valueOf(type).equals(xc.attributes.get("Type")) || !matches(xc, where)) {
					continue;
				}
				AttributeList row = new AttributeList();
				for (int i = 0; i < select.length; i++) {
					row.add(select[i], "Id".equals(select[i]) ? id : xc.attributes.get(select[i]));
				}
				rows.add(row);
			}
		}
		return new ListIterator(rows);
	}

	private static boolean matches(MgtStore.Mo xc, XcWhere where) {
		if (where != null && where.getAttributes() != null) {
			for (Attribute a : where.getAttributes()) {
				if (!String.valueOf(a.getValue()).equals(String.valueOf(xc.attributes.get(a.getName())))) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Creates cross-connects; each one's termination points are checked first.
	 * @param type 50 or 51
	 * @param xcs the attributes of each cross-connect
	 * @param feedback told of each one created
	 * @return the ids of the new cross-connects
	 * @throws OperationException for a malformed termination point
	 */
	public AxxIterator batchCreate(int type, AttributeList[] xcs, IStatusFeedback feedback) {
		for (int i = 0; i < xcs.length; i++) {
			for (int t = 0; t < TPS.length; t++) {
				String tp = String.valueOf(xcs[i].getValue(TPS[t]));
				if (!TP.matcher(tp).matches() && !(tp.length() == 0 && ("A".equals(TPS[t]) || "Protection".equals(TPS[t])))) {
					throw new OperationException("Malformed termination point " + TPS[t] + ": '" + tp
							+ "' (expected S/P/D.C.B.K.L.M)");
				}
			}
		}
		List<MOID> created = new ArrayList<MOID>();
		for (int i = 0; i < xcs.length; i++) {
			MOID id = new MOID(XC_CLASS, "XC-" + store.nextId(), moid.getResourceId());
			synchronized (store) {
				MgtStore.Mo xc = store.add(id, moid);
				xc.attributes.put("Type", Integer.valueOf(type));
				for (Attribute a : xcs[i]) {
					xc.attributes.put(a.getName(), a.getValue() == null ? null : a.getValue().toString());
				}
			}
			created.add(id);
			if (feedback != null) {
				feedback.setStatusText("Created " + (type == 50 ? "sdh-to-int" : "wan-to-int") + " XC " + id.getObjectId()
						+ ": " + xcs[i].getValue("InternalTp") + " <-> " + xcs[i].getValue("B"));
			}
		}
		return new ListIterator(created);
	}
}
