package no.dravivio.client.gui.table;

import java.io.File;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import no.dravivio.common.xml.ISAXParser;
import no.dravivio.common.xml.IXmlOperations;

/**
 * A table model whose rows are maps from column id to value. Columns are added by
 * {@link #addColumn} or by the keys of added rows. With add monitoring on, the model records
 * added, edited and deleted rows until {@link #clearMarkedRows} (a save) clears them.
 * <p>
 * XML form ({@link #getDOM}, {@link #readXML}): <code>&lt;tag&gt;&lt;row&gt;&lt;column
 * id="col"&gt;value&lt;/column&gt;...&lt;/row&gt;...&lt;/tag&gt;</code>.
 */
public class AxxTableModel extends AbstractTableModel implements IXmlOperations {

	private static final long serialVersionUID = 1L;

	/** The rows, each a map from column id to value. */
	protected List<Map> data = new ArrayList<Map>();

	/** The column ids. */
	protected List<String> columns = new ArrayList<String>();

	private boolean monitorAdd = true;
	private Map<Map, Boolean> addedRows = new IdentityHashMap<Map, Boolean>();
	private Map<Map, Integer> deletedRows = new IdentityHashMap<Map, Integer>();
	private Map<Map, Map<String, Object>> editedRows = new IdentityHashMap<Map, Map<String, Object>>();

	/** Creates an empty model. */
	public AxxTableModel() {
	}

	/** Adds a column (if new). */
	public void addColumn(String id) {
		if (!columns.contains(id)) {
			columns.add(id);
			fireTableStructureChanged();
		}
	}

	/** @return the number of columns. */
	public int getColumnCount() {
		return columns.size();
	}

	/** @return the id of a column, or null for no column (e.g. -1, all columns of an event). */
	public String getColumnName(int column) {
		return column >= 0 && column < columns.size() ? columns.get(column) : null;
	}

	/** @return the index of the column with the id, or -1. */
	public int getColumnIndex(String id) {
		return columns.indexOf(id);
	}

	/** @return the number of rows. */
	public int getRowCount() {
		return data.size();
	}

	/** @return the row at the index, or null. */
	public Map getRow(int row) {
		return row >= 0 && row < data.size() ? data.get(row) : null;
	}

	/** @return the index of the row (by identity, else by equality), or -1. */
	public int indexOf(Map row) {
		for (int i = 0; i < data.size(); i++) {
			if (data.get(i) == row) {
				return i;
			}
		}
		return data.indexOf(row);
	}

	/** @return the index of the first row whose value in the column reads as the text, or -1. */
	public int getRowIndex(String column, String value) {
		for (int i = 0; i < data.size(); i++) {
			if (String.valueOf(data.get(i).get(column)).equals(value)) {
				return i;
			}
		}
		return -1;
	}

	/** @return the value of a cell. */
	public Object getValueAt(int row, int column) {
		Map r = getRow(row);
		return r == null || column < 0 || column >= columns.size() ? null : r.get(columns.get(column));
	}

	/** Cells are editable; the table decides whether editing is on. */
	public boolean isCellEditable(int row, int column) {
		return true;
	}

	/** Sets the value of a cell (see {@link #setValueAt(Object, String, int)}). */
	public void setValueAt(Object value, int row, int column) {
		setValueAt(value, columns.get(column), row);
	}

	/**
	 * Sets a value in a row and marks the row as edited.
	 * @return true when the value changed
	 */
	public boolean setValueAt(Object value, String id, int row) {
		Map r = getRow(row);
		if (r == null) {
			return false;
		}
		Object old = r.get(id);
		if (old == value || (old != null && old.equals(value))) {
			return false;
		}
		r.put(id, value);
		markRowAsEdited(row, id, value);
		int col = getColumnIndex(id);
		if (col >= 0) {
			fireTableCellUpdated(row, col);
		} else {
			fireTableRowsUpdated(row, row);
		}
		return true;
	}

	/** Records that a value of a row was edited (rows added since the last save are not). */
	public void markRowAsEdited(int row, String id, Object value) {
		Map r = getRow(row);
		if (r == null || addedRows.containsKey(r)) {
			return;
		}
		Map<String, Object> m = editedRows.get(r);
		if (m == null) {
			m = new LinkedHashMap<String, Object>();
			editedRows.put(r, m);
		}
		m.put(id, value);
	}

	/** Adds a row at the end. @return its index */
	public int add(Map row) {
		return add(row, data.size());
	}

	/** Adds a row at the index. @return its index */
	public int add(Map row, int index) {
		boolean newColumns = false;
		for (Object key : row.keySet()) {
			if (!columns.contains(String.valueOf(key)) && acceptColumn(String.valueOf(key))) {
				columns.add(String.valueOf(key));
				newColumns = true;
			}
		}
		if (index < 0 || index > data.size()) {
			index = data.size();
		}
		data.add(index, row);
		if (monitorAdd) {
			addedRows.put(row, Boolean.TRUE);
		}
		if (newColumns) {
			fireTableStructureChanged();
		} else {
			fireTableRowsInserted(index, index);
		}
		return index;
	}

	/** @return true when a key of an added row becomes a column (the default takes every key). */
	protected boolean acceptColumn(String id) {
		return true;
	}

	/** Adds an empty row, recorded as added. @return the row */
	public Map addTemporaryRow() {
		return addTemporaryRow(new String[0]);
	}

	/**
	 * Adds a row recorded as added, filled from pairs <code>{col, value, col, null, ...}</code>;
	 * a null value gives the next free number of that column.
	 * @return the row
	 */
	public Map addTemporaryRow(String[] autoIds) {
		Map row = new LinkedHashMap();
		for (String col : columns) {
			row.put(col, null);
		}
		for (int i = 0; i + 1 < autoIds.length; i += 2) {
			if (autoIds[i] == null) {
				continue;
			}
			row.put(autoIds[i], autoIds[i + 1] != null ? autoIds[i + 1] : String.valueOf(nextFree(autoIds[i])));
		}
		addAsTemporary(row);
		return row;
	}

	/** Adds a row recorded as added, whatever the add monitoring. */
	protected void addAsTemporary(Map row) {
		boolean org = monitorAdd;
		monitorAdd = true;
		add(row);
		monitorAdd = org;
	}

	private long nextFree(String column) {
		long max = 0;
		for (Map r : data) {
			try {
				max = Math.max(max, Long.parseLong(String.valueOf(r.get(column))));
			} catch (NumberFormatException e) {
				// not a number
			}
		}
		return max + 1;
	}

	/** Removes a row (without recording it as deleted). */
	public void removeRow(int row) {
		if (row >= 0 && row < data.size()) {
			Map r = data.remove(row);
			addedRows.remove(r);
			editedRows.remove(r);
			fireTableRowsDeleted(row, row);
		}
	}

	/** Removes a row (without recording it as deleted). */
	public void removeRow(Map row) {
		removeRow(indexOf(row));
	}

	/** Removes all rows and forgets the recorded changes. */
	public void removeAll() {
		data.clear();
		clearMarkedRows();
		fireTableDataChanged();
	}

	/**
	 * Marks a row as deleted: it leaves the table and is recorded for the next save (a row added
	 * since the last save is just dropped). With <code>deleted</code> false nothing happens.
	 */
	public void markRowAsDeleted(int row, boolean deleted) {
		Map r = getRow(row);
		if (r == null || !deleted) {
			return;
		}
		boolean added = addedRows.containsKey(r);
		// recorded before the removal, so listeners told of it see the model as edited
		if (!added) {
			deletedRows.put(r, Integer.valueOf(row));
		}
		removeRow(row);
	}

	/** @return true when add monitoring is on (added rows are recorded). */
	public boolean isMonitoringAdd() {
		return monitorAdd;
	}

	/** Turns recording of added rows on or off. */
	public void setMonitorAdd(boolean monitor) {
		monitorAdd = monitor;
	}

	/** @return the rows added since the last save (as keys). */
	public Map<Map, Boolean> getAddedRows() {
		return addedRows;
	}

	/** @return the rows deleted since the last save (row to its former index). */
	public Map<Map, Integer> getDeletedRows() {
		return deletedRows;
	}

	/** @return the rows edited since the last save (row to its edited values). */
	public Map<Map, Map<String, Object>> getEditedRows() {
		return editedRows;
	}

	/** @return true when rows were added, edited or deleted since the last save. */
	public boolean hasChanges() {
		return !addedRows.isEmpty() || !deletedRows.isEmpty() || !editedRows.isEmpty();
	}

	/** Forgets the recorded added, edited and deleted rows. */
	public void clearMarkedRows() {
		addedRows.clear();
		deletedRows.clear();
		editedRows.clear();
	}

	/** @return the rows as an XML element named by the tag. */
	public Node getDOM(Document doc, String tag) {
		Element root = doc.createElement(tag);
		for (Map r : data) {
			Element row = doc.createElement("row");
			for (String col : columns) {
				Object v = r.get(col);
				if (v != null) {
					Element c = doc.createElement("column");
					c.setAttribute("id", col);
					c.setTextContent(v.toString());
					row.appendChild(c);
				}
			}
			root.appendChild(row);
		}
		return root;
	}

	/** Replaces the rows by those of element <code>id</code> (or the root) of the XML file. */
	public void readXML(String id, String location) throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(location)).getDocumentElement();
		if (!root.getTagName().equals(id)) {
			NodeList l = root.getElementsByTagName(id);
			if (l.getLength() > 0) {
				root = (Element) l.item(0);
			}
		}
		removeAll();
		boolean org = monitorAdd;
		monitorAdd = false;
		NodeList rows = root.getElementsByTagName("row");
		for (int i = 0; i < rows.getLength(); i++) {
			Map row = new LinkedHashMap();
			NodeList cols = ((Element) rows.item(i)).getElementsByTagName("column");
			for (int j = 0; j < cols.getLength(); j++) {
				Element c = (Element) cols.item(j);
				row.put(c.getAttribute("id"), c.getTextContent());
			}
			add(row);
		}
		monitorAdd = org;
	}

	/** Reads as {@link #readXML(String, String)}; the parser is not needed for this form. */
	public void readXML(String id, String location, ISAXParser parser) throws Exception {
		readXML(id, location);
	}
}
