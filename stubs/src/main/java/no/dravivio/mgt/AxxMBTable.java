package no.dravivio.mgt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import no.dravivio.common.AxxIterator;
import no.dravivio.standin.mgt.ListIterator;
import no.dravivio.standin.mgt.MgtStore;

/**
 * Stand-in for the server-side table object: its rows are its children in the store, of the
 * class named by its attribute "RowClassname".
 */
public class AxxMBTable implements AxxMBTableMBean {

	private final MgtStore store;

	private final MOID moid;

	/**
	 * @param store the object store
	 * @param moid this table
	 */
	public AxxMBTable(MgtStore store, MOID moid) {
		this.store = store;
		this.moid = moid;
	}

	/** {@inheritDoc} */
	public MOID getId() {
		return moid;
	}

	/** {@inheritDoc} */
	public MOID[] getRows() {
		List<MOID> rows = store.children(moid);
		return rows.toArray(new MOID[rows.size()]);
	}

	/** {@inheritDoc} */
	public String getRowClassname() {
		synchronized (store) {
			return (String) store.get(moid).attributes.get("RowClassname");
		}
	}

	/** {@inheritDoc} */
	public Map<String, Object> getDefaultValues() {
		return new HashMap<String, Object>();
	}

	/** {@inheritDoc} */
	public MOID addRow(AttributeList attributes) {
		Object id = attributes.getValue("Id");
		MOID row = id instanceof MOID ? (MOID) id
				: new MOID(getRowClassname(), moid.getObjectId().getId() + ":" + store.nextId(), moid.getResourceId());
		MgtStore.Mo mo = store.add(row, moid);
		synchronized (store) {
			for (Attribute a : attributes) {
				if (!"Id".equals(a.getName())) {
					mo.attributes.put(a.getName(), a.getValue());
				}
			}
		}
		return row;
	}

	/** {@inheritDoc} */
	public void deleteRow(MOID row) {
		store.remove(row);
	}

	/** {@inheritDoc} */
	public AxxIterator getAttributes(String[] columns) {
		return getRowIterator(columns, false);
	}

	/** {@inheritDoc} */
	public AxxIterator getRowIterator(String[] columns) {
		return getRowIterator(columns, true);
	}

	/** {@inheritDoc} */
	public AxxIterator getRowIterator(String[] columns, boolean withId) {
		List<MoAttributeList> rows = new ArrayList<MoAttributeList>();
		MOID[] ids = getRows();
		for (int i = 0; i < ids.length; i++) {
			rows.add(row(ids[i], columns, withId));
		}
		return new ListIterator(rows);
	}

	private MoAttributeList row(MOID id, String[] columns, boolean withId) {
		MoAttributeList list = new MoAttributeList(id);
		if (withId) {
			list.add("Id", id);
		}
		synchronized (store) {
			Map<String, Object> atts = store.get(id).attributes;
			if (columns == null) {
				for (Map.Entry<String, Object> e : atts.entrySet()) {
					list.add(e.getKey(), e.getValue());
				}
			} else {
				for (int i = 0; i < columns.length; i++) {
					list.add(columns[i], atts.get(columns[i]));
				}
			}
		}
		return list;
	}

	/** {@inheritDoc} */
	public int getBatchSize() {
		return 50;
	}

	/** {@inheritDoc} */
	public AxxIterator addRows(AttributeList[] rows) {
		List<MoAttributeList> result = new ArrayList<MoAttributeList>();
		for (int i = 0; i < rows.length; i++) {
			result.add(row(addRow(rows[i]), null, true));
		}
		return new ListIterator(result);
	}

	/** {@inheritDoc} */
	public AxxIterator deleteRows(MOIDList rows) {
		List<MoAttributeList> result = new ArrayList<MoAttributeList>();
		for (MOID row : rows) {
			deleteRow(row);
			result.add(new MoAttributeList(row));
		}
		return new ListIterator(result);
	}

	/** {@inheritDoc} */
	public AxxIterator editRows(MoAttributeList[] rows) {
		List<MoAttributeList> result = new ArrayList<MoAttributeList>();
		for (int i = 0; i < rows.length; i++) {
			synchronized (store) {
				Map<String, Object> atts = store.get(rows[i].getMOID()).attributes;
				for (Attribute a : rows[i]) {
					atts.put(a.getName(), a.getValue());
				}
			}
			result.add(row(rows[i].getMOID(), null, true));
		}
		return new ListIterator(result);
	}
}
