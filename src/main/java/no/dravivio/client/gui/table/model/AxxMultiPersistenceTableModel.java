package no.dravivio.client.gui.table.model;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.client.gui.table.AxxMultiTableRowListener;
import no.dravivio.client.gui.table.AxxTableModel;
import no.dravivio.client.util.ConvUtil;
import no.dravivio.client.util.Filter;
import no.dravivio.client.util.GUIMOID;
import no.dravivio.common.AxxIterator;
import no.dravivio.common.Logger;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MoAttributeList;
import no.dravivio.mgt.rule.event.AttributeValueChangeEvent;
import no.dravivio.mgt.rule.inf.IBusinessRule;
import no.dravivio.mgt.rule.inf.IContextProvider;

/**
 * A table model whose changes are written by row listeners: {@link #save} hands the deleted,
 * added and edited rows to each {@link AxxMultiTableRowListener} and replaces added rows by the
 * created ones. Rows may be checked by a business rule; the rule's value changes flow back
 * into the rows. A column filter decides which row keys become columns.
 */
public class AxxMultiPersistenceTableModel extends AxxTableModel implements IContextProvider {

	private static final long serialVersionUID = 1L;

	/** Default rows per batch. */
	private static final int BATCH_SIZE = 100;

	/** True while rows are loaded. */
	protected boolean inProgress;

	/** The business rule of the rows, or null. */
	protected IBusinessRule rule;

	/** Takes the rule's value changes into the rows (source: the row). */
	protected PropertyChangeListener ruleListener = new PropertyChangeListener() {
		public void propertyChange(final PropertyChangeEvent e) {
			if (!(e instanceof AttributeValueChangeEvent)) {
				return;
			}
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					for (int i = 0; i < data.size(); i++) {
						Map row = data.get(i);
						if (row == e.getSource() || (row.get("Id") != null && row.get("Id").equals(e.getSource()))) {
							row.put(e.getPropertyName(), e.getNewValue());
							fireTableRowsUpdated(i, i);
						}
					}
				}
			});
		}
	};

	private Filter filter;
	private List<AxxMultiTableRowListener> rowListeners = new ArrayList<AxxMultiTableRowListener>();

	/** @param filter the column filter, or null for all columns */
	public AxxMultiPersistenceTableModel(Filter filter) {
		this.filter = filter;
	}

	/** Sets the column filter (applies to rows added later). */
	public void setFilter(Filter filter) {
		this.filter = filter;
	}

	/** @return true when the filter lets the key through. */
	protected boolean acceptColumn(String id) {
		return filter == null || filter.isValid(id);
	}

	/** Adds a listener that writes the changes. */
	public void addRowListener(AxxMultiTableRowListener l) {
		rowListeners.add(l);
	}

	/** @return the number of rows fetched per batch. */
	public int getBatchSize() {
		return BATCH_SIZE;
	}

	/** Adds a loaded row with its MOID ("Id"). @return its index */
	public int add(Map row, MOID moid) {
		if (moid != null && row.get("Id") == null) {
			row.put("Id", moid);
		}
		return add(row);
	}

	/**
	 * Adds a row recorded as added, with the given values (only the keys the filter lets
	 * through, all when null). @return the row
	 */
	public Map addTemporaryRow(Map values, Filter columnFilter) {
		Map row = new LinkedHashMap();
		for (String col : columns) {
			row.put(col, null);
		}
		if (values != null) {
			for (Object key : values.keySet()) {
				if (columnFilter == null || columnFilter.isValid(key)) {
					row.put(key, values.get(key));
				}
			}
		}
		addAsTemporary(row);
		return row;
	}

	/** @return true when rows were added, edited or deleted since the last save. */
	public boolean isEdited() {
		return hasChanges();
	}

	/** Evaluates the rule for one row (values: the row's values). */
	public void evaluateBusinessRule(Map row, Map values, int index) {
		if (rule == null || row == null) {
			return;
		}
		try {
			AttributeList list = ConvUtil.toAttributeList(values);
			if (rule.isMandatoryAttributesAvailable(list)) {
				rule.evaluate(row, list, this, null);
			}
		} catch (Throwable t) {
			Logger.getLogger().error("Unable to evaluate business rule", t);
		}
	}

	/** Evaluates the rule for every row. */
	public void evaluateBusinessRules() {
		for (int i = 0; i < data.size(); i++) {
			evaluateBusinessRule(data.get(i), data.get(i), i);
		}
	}

	/** @return the rows (the rule's contexts). */
	public Object[] getContexts() {
		return data.toArray();
	}

	/** @return the value of a row (the context) by column id. */
	public Object getValue(Object context, String name) {
		return context instanceof Map ? ((Map) context).get(name) : null;
	}

	/** @return the MOID ("Id") of a row (the context). */
	public MOID getMOID(Object context) {
		Object id = context instanceof Map ? ((Map) context).get("Id") : null;
		return id instanceof MOID ? (MOID) id : null;
	}

	/**
	 * Writes the changes through the row listeners: deleted rows, then added rows (each replaced
	 * by the created row), then edited values; then forgets the changes. A failure is shown in
	 * the window (if any) and thrown on as an unchecked exception; the changes are kept.
	 */
	public void save(DesktopWindow app) {
		try {
			write();
		} catch (Exception e) {
			Logger.getLogger().error("Unable to save table", e);
			if (app != null) {
				app.showErrorDialog("Unable to save table: " + e.getMessage());
			}
			throw new RuntimeException(e);
		}
	}

	private void write() throws Exception {
		ArrayList deleted = new ArrayList(getDeletedRows().keySet());
		ArrayList added = new ArrayList();
		for (Map row : data) {
			if (getAddedRows().containsKey(row)) {
				added.add(row);
			}
		}
		ArrayList edited = new ArrayList();
		ArrayList attributes = new ArrayList();
		for (Map.Entry<Map, Map<String, Object>> e : getEditedRows().entrySet()) {
			edited.add(e.getKey());
			attributes.add(e.getValue());
		}
		for (AxxMultiTableRowListener l : rowListeners) {
			if (!deleted.isEmpty()) {
				close(l.deleteRows(deleted));
			}
			if (!added.isEmpty()) {
				AxxIterator iter = l.createRows(added);
				try {
				int i = 0;
				while (iter != null && iter.hasNext() && i < added.size()) {
					Map oldRow = (Map) added.get(i++);
					Map newRow = toRow(iter.next());
					if (newRow != null) {
						int index = indexOf(oldRow);
						if (index >= 0) {
							data.set(index, newRow);
						}
						l.rowReplaced(oldRow, newRow);
					}
				}
				} finally {
					close(iter);
				}
			}
			if (!edited.isEmpty()) {
				close(l.setRows(edited, attributes));
			}
		}
		clearMarkedRows();
		fireTableDataChanged();
	}

	private static void close(AxxIterator iter) {
		if (iter != null) {
			iter.close();
		}
	}

	private static Map toRow(Object created) {
		if (created instanceof Map) {
			return (Map) created;
		}
		if (!(created instanceof AttributeList)) {
			return null;
		}
		AttributeList list = created instanceof MoAttributeList ? ((MoAttributeList) created).getAttributeList() : (AttributeList) created;
		Map row = new LinkedHashMap();
		for (int i = 0; i < list.size(); i++) {
			Attribute a = list.getAttribute(i);
			Object v = a.getValue();
			row.put(a.getName(), v instanceof MOID ? GUIMOID.getInstance((MOID) v) : v);
		}
		if (created instanceof MoAttributeList && row.get("Id") == null) {
			row.put("Id", ((MoAttributeList) created).getMOID());
		}
		return row;
	}
}
