package no.dravivio.standin.mgt;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.config.ConfigManager;
import no.dravivio.il.xmlrpc.XmlRpcAdapter;
import no.dravivio.il.xmlrpc.XmlRpcResource;
import no.dravivio.il.xmlrpc.strategy.XmlRpcBeanMapping;
import no.dravivio.il.xmlrpc.strategy.XmlRpcMappingTable;
import no.dravivio.mgt.InstanceNotFoundException;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.ManagedResourceWhere;
import no.dravivio.mgt.MoAttributeList;
import no.dravivio.mgt.RID;
import no.dravivio.mgt.query.avlf.AVLFExpression;

/**
 * Stand-in for the management server's resource of a network element managed over XML-RPC
 * (protocol "XML"): it reads the element's objects through an {@link XmlRpcAdapter} at the url,
 * user and password given for the element in the data file of {@link MgtStore}, maps MBean
 * classes to the element's class ids by the "xmlrpc" configuration of its equipment type, and
 * applies the attribute expressions and row limit of a where clause to the rows it gets.
 */
public class XmlRpcResourceStandIn implements XmlRpcResource {

	private final RID rid;

	private final MgtStore store;

	/**
	 * @param rid the element's resource
	 * @param store the object store
	 */
	public XmlRpcResourceStandIn(RID rid, MgtStore store) {
		this.rid = rid;
		this.store = store;
	}

	/** {@inheritDoc} */
	public RID getRID() {
		return rid;
	}

	/** {@inheritDoc} */
	public String getEquipmentType() {
		return store.getEquipmentType(rid);
	}

	/** {@inheritDoc} */
	public String getProtocol() {
		return "XML";
	}

	/** {@inheritDoc} */
	public void delete(MOID moid) {
		if (!store.remove(moid)) {
			throw new InstanceNotFoundException("No object " + moid);
		}
	}

	/** {@inheritDoc} */
	public XmlRpcAdapter getAdapter() {
		return new XmlRpcAdapter(rid.getId(), store.getEquipmentSetting(rid, "url"),
				store.getEquipmentSetting(rid, "user"), store.getEquipmentSetting(rid, "password"));
	}

	/** {@inheritDoc} */
	public AxxIterator getIterator(String className, String[] attributes, ManagedResourceWhere where, MOID parent) {
		List<MoAttributeList> rows = new ArrayList<MoAttributeList>();
		String classId = classId(className);
		if (classId != null) {
			ManagedResourceWhere neWhere = new ManagedResourceWhere();
			neWhere.setIndexFilter(where == null ? null : where.getIndexFilter());
			AxxIterator it = getAdapter().getIterator(classId, null, null, neWhere, false, rid);
			while (it.hasNext() && (where == null || where.getMaxRows() <= 0 || rows.size() < where.getMaxRows())) {
				Map<String, Object> row = (Map<String, Object>) it.next();
				if (passes(row, where)) {
					MoAttributeList list = new MoAttributeList(new MOID(className, String.valueOf(row.get("Index")), rid));
					list.add("Id", list.getMOID());
					for (Map.Entry<String, Object> e : row.entrySet()) {
						if (attributes == null || java.util.Arrays.asList(attributes).contains(e.getKey())) {
							list.add(e.getKey(), e.getValue());
						}
					}
					rows.add(list);
				}
			}
		}
		return new ListIterator(rows);
	}

	private static boolean passes(Map<String, Object> row, ManagedResourceWhere where) {
		if (where != null) {
			for (AVLFExpression e : where.getAVLFExpressions()) {
				if (!e.matches(row)) {
					return false;
				}
			}
		}
		return true;
	}

	private String classId(String className) {
		XmlRpcMappingTable table = (XmlRpcMappingTable) ConfigManager.Default.lookup().getTypeManager("xmlrpc")
				.getContainer(getEquipmentType(), true);
		for (XmlRpcBeanMapping m : table.values()) {
			if (m.getBeanClassname().equals(className)) {
				return m.getClassId();
			}
		}
		return null;
	}
}
