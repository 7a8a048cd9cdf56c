package no.dravivio.client.gui.wfwizard;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

import no.dravivio.client.gui.table.AxxTableModel;
import no.dravivio.client.util.Filter;
import no.dravivio.im.common.wfm.WFEngine;

/**
 * Table model bound to a table value of a workflow: the value is a collection of rows, each a
 * map from column id to cell value. {@link #fetch()} shows the engine's rows; editing a cell
 * stores the rows back. The columns are those the filter includes.
 */
public class WorkflowTableModel extends AxxTableModel {

	private static final long serialVersionUID = 1L;

	private WFEngine mgr;
	private String key;

	/**
	 * @param mgr the workflow engine
	 * @param key the key of the table value in the workflow
	 * @param filter the columns
	 */
	public WorkflowTableModel(WFEngine mgr, String key, Filter filter) {
		this.mgr = mgr;
		this.key = key;
		setFilter(filter);
	}

	/**
	 * Sets the columns: the ids the filter holds, in its order.
	 * @param filter the columns
	 */
	public void setFilter(Filter filter) {
		if (filter == null) {
			return;
		}
		Iterator i = filter.keySet().iterator();
		while (i.hasNext()) {
			String id = String.valueOf(i.next());
			if (getColumnIndex(id) < 0 && filter.isValid(id)) {
				addColumn(id);
			}
		}
		fireTableStructureChanged();
	}

	/**
	 * Reads the rows from the workflow and shows them (on the event thread).
	 */
	public void fetch() {
		final Object value = mgr.get(key);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				removeAll();
				if (value instanceof Collection) {
					for (Object row : (Collection) value) {
						if (row instanceof Map) {
							add((Map) row);
						}
					}
				}
				fireTableDataChanged();
			}
		});
	}

	/**
	 * Sets a cell and stores the rows in the workflow.
	 */
	public boolean setValueAt(Object value, String id, int row) {
		boolean done = super.setValueAt(value, id, row);
		store();
		return done;
	}

	private void store() {
		List<Map> rows = new ArrayList<Map>();
		for (int i = 0; i < getRowCount(); i++) {
			rows.add(getRow(i));
		}
		mgr.set(key, rows);
	}
}
