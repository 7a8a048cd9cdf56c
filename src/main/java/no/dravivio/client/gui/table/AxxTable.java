package no.dravivio.client.gui.table;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import no.dravivio.client.gui.ApplicationContext;
import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.client.gui.forms.AxxFormNode;
import no.dravivio.client.gui.template.IClipboardOperations;
import no.dravivio.client.gui.template.ISelectOperations;
import no.dravivio.client.util.RendererEditorUtil;
import no.dravivio.common.Logger;
import no.dravivio.common.val.AxxValue;
import no.dravivio.mgt.MOID;

/**
 * The program's table. Columns are the ids of an {@link AxxTableModel} (labels and visibility
 * from {@link PropertyConstraint}s, a column filter in {@link AxxTableColumnModel}); renderers and
 * editors are found by column id, then by the class of the cell value. It copies and pastes rows
 * as tab-separated text, marks rows as deleted and shows a text over an empty view.
 */
public class AxxTable extends javax.swing.JTable implements IClipboardOperations, ISelectOperations {

	private static final long serialVersionUID = 1L;

	/** Background of cells. */
	public static final Color BACKGROUND = UIManager.getColor("Table.background") != null ? UIManager.getColor("Table.background") : Color.white;
	/** Foreground of cells. */
	public static final Color FOREGROUND = UIManager.getColor("Table.foreground") != null ? UIManager.getColor("Table.foreground") : Color.black;
	/** Background of selected cells. */
	public static final Color SELECTION_BACKGROUND = UIManager.getColor("Table.selectionBackground") != null ? UIManager.getColor("Table.selectionBackground") : new Color(184, 207, 229);
	/** Background of selected cells when the table has no focus. */
	public static final Color UNFOCUSED_BACKGROUND = new Color(220, 220, 220);
	/** Foreground of every other row with alternate foreground on. */
	private static final Color ALTERNATE_FOREGROUND = new Color(0, 0, 128);

	/** The "renderers" and "editors" mappings, read once. */
	private static Map<String, RendererEditorUtil.Item> rendererMapping;
	private static Map<String, RendererEditorUtil.Item> editorMapping;

	private Map<String, TableCellRenderer> columnRenderers = new HashMap<String, TableCellRenderer>();
	private Map<String, TableCellEditor> columnEditors = new HashMap<String, TableCellEditor>();
	private Map<Class, TableCellRenderer> classRenderers = new HashMap<Class, TableCellRenderer>();
	private Map<Class, TableCellEditor> classEditors = new HashMap<Class, TableCellEditor>();
	private Map<String, PropertyConstraint> constraints;
	private List<ChangeListener> columnListeners = new ArrayList<ChangeListener>();
	private boolean editable = true;
	private boolean cellSelection;
	private boolean alternateForeground;
	private boolean showCellFocus;
	private boolean allowSorting;
	private boolean allowHideColumn = true;
	private String viewText;
	private JPopupMenu popupMenu;
	private AxxFormNode formNode;

	/** Creates a table with an empty {@link AxxTableModel}. */
	public AxxTable() {
		this(new AxxTableModel());
	}

	/** Creates a table over a model. */
	public AxxTable(TableModel model) {
		super(model);
		setColumnModel(new AxxTableColumnModel(this));
		createDefaultColumnsFromModel();
		setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		setRowSelectionAllowed(true);
		setBackground(BACKGROUND);
		setForeground(FOREGROUND);
		setSelectionBackground(SELECTION_BACKGROUND);
		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				popup(e);
			}

			public void mouseReleased(MouseEvent e) {
				popup(e);
			}
		});
		getTableHeader().addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				headerPopup(e);
			}

			public void mouseReleased(MouseEvent e) {
				headerPopup(e);
			}
		});
	}

	/**
	 * Creates a table whose Enter key moves the selection down (direction 0) or to the right
	 * (direction 1).
	 */
	public AxxTable(int direction) {
		this();
		if (direction == 1) {
			getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "selectNextColumnCell");
		}
	}

	private void popup(MouseEvent e) {
		if (e.isPopupTrigger() && popupMenu != null) {
			int row = rowAtPoint(e.getPoint());
			if (row >= 0 && !isRowSelected(row)) {
				setRowSelectionInterval(row, row);
			}
			popupMenu.show(this, e.getX(), e.getY());
		}
	}

	private void headerPopup(MouseEvent e) {
		if (!e.isPopupTrigger() || !allowHideColumn || !(getModel() instanceof AxxTableModel)) {
			return;
		}
		JPopupMenu menu = new JPopupMenu();
		final AxxTableModel m = (AxxTableModel) getModel();
		for (int i = 0; i < m.getColumnCount(); i++) {
			final String id = m.getColumnName(i);
			if (constraints != null && constraints.get(id) != null && !constraints.get(id).isVisible()) {
				continue;
			}
			final JCheckBoxMenuItem item = new JCheckBoxMenuItem(getLabel(id), findColumn(id) != null);
			item.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent ev) {
					TableColumn c = findColumn(id);
					if (c != null) {
						getColumnModel().removeColumn(c);
					} else {
						TableColumn col = new TableColumn(m.getColumnIndex(id));
						col.setIdentifier(id);
						col.setHeaderValue(getLabel(id));
						getColumnModel().addColumn(col);
					}
					fireColumnsChanged();
				}
			});
			menu.add(item);
		}
		menu.show(getTableHeader(), e.getX(), e.getY());
	}

	private TableColumn findColumn(String id) {
		for (int i = 0; i < getColumnModel().getColumnCount(); i++) {
			if (id.equals(getColumnModel().getColumn(i).getIdentifier())) {
				return getColumnModel().getColumn(i);
			}
		}
		return null;
	}

	private String getLabel(String id) {
		PropertyConstraint pc = constraints != null ? constraints.get(id) : null;
		if (pc != null && pc.getShortUserLabel() != null && pc.getShortUserLabel().length() > 0) {
			return pc.getShortUserLabel();
		}
		if (pc != null && pc.getUserLabel() != null && pc.getUserLabel().length() > 0) {
			return pc.getUserLabel();
		}
		return id;
	}

	/** Builds the shown columns: the model's, less those filtered out or not visible. */
	public void createDefaultColumnsFromModel() {
		if (!(getColumnModel() instanceof AxxTableColumnModel)) {
			super.createDefaultColumnsFromModel();
			return;
		}
		AxxTableColumnModel cm = (AxxTableColumnModel) getColumnModel();
		while (cm.getColumnCount() > 0) {
			cm.removeColumn(cm.getColumn(0));
		}
		TableModel m = getModel();
		for (int i = 0; i < m.getColumnCount(); i++) {
			String id = m.getColumnName(i);
			PropertyConstraint pc = constraints != null ? constraints.get(id) : null;
			if (!cm.isShown(id) || (pc != null && !pc.isVisible())) {
				continue;
			}
			TableColumn col = new TableColumn(i);
			col.setIdentifier(id);
			col.setHeaderValue(getLabel(id));
			cm.addColumn(col);
		}
	}

	/** Sets the model and rebuilds the columns. */
	public void setModel(TableModel model) {
		super.setModel(model);
		if (getRowSorter() != null) {
			setRowSorter(allowSorting ? new TableRowSorter<TableModel>(model) : null);
		}
	}

	/** Sets the attribute constraints (labels, visibility, editability) by column id. */
	public void setConstraints(Map<String, PropertyConstraint> constraints) {
		this.constraints = constraints;
		createDefaultColumnsFromModel();
	}

	/** Turns editing on or off. */
	public void setEditable(boolean editable) {
		this.editable = editable;
		if (!editable && isEditing()) {
			getCellEditor().cancelCellEditing();
		}
	}

	/** A cell is editable when editing is on, the model allows it and its constraint is editable. */
	public boolean isCellEditable(int row, int column) {
		if (!editable || !super.isCellEditable(row, column)) {
			return false;
		}
		PropertyConstraint pc = constraints != null ? constraints.get(getColumnId(column)) : null;
		return pc == null || pc.isEditable();
	}

	private String getColumnId(int viewColumn) {
		return String.valueOf(getColumnModel().getColumn(viewColumn).getIdentifier());
	}

	/** Adds a renderer for a column id. */
	public void addRenderer(String columnId, TableCellRenderer renderer) {
		columnRenderers.put(columnId, renderer);
	}

	/** Adds a renderer for values of a class. */
	public void addRenderer(Class cls, TableCellRenderer renderer) {
		classRenderers.put(cls, renderer);
	}

	/** Adds an editor for a column id. */
	public void addEditor(String columnId, TableCellEditor editor) {
		columnEditors.put(columnId, editor);
	}

	/** Adds an editor for values of a class. */
	public void addEditor(Class cls, TableCellEditor editor) {
		classEditors.put(cls, editor);
	}

	/**
	 * Installs the default cells: the renderers and editors of the value classes in the
	 * "renderers" and "editors" mappings, then MOIDs by {@link GUIMOIDRenderer} and text and
	 * numbers by string cells where the mappings name none.
	 */
	public void installDefaultCells() {
		synchronized (AxxTable.class) {
			// each table makes its own cells from the mappings
			if (rendererMapping == null) {
				rendererMapping = RendererEditorUtil.getMapping("renderers", TableCellRenderer.class, false);
				editorMapping = RendererEditorUtil.getMapping("editors", TableCellEditor.class, false);
			}
		}
		install(rendererMapping, true);
		install(editorMapping, false);
		if (!classRenderers.containsKey(MOID.class)) {
			addRenderer(MOID.class, new GUIMOIDRenderer());
		}
		if (!classEditors.containsKey(String.class)) {
			addEditor(String.class, new AxxTableStringCell());
		}
		if (!classEditors.containsKey(Long.class)) {
			addEditor(Long.class, new AxxTableIntegerCell());
		}
		if (!classEditors.containsKey(Integer.class)) {
			addEditor(Integer.class, new AxxTableIntegerCell());
		}
	}

	private void install(Map<String, RendererEditorUtil.Item> mapping, boolean renderers) {
		for (Map.Entry<String, RendererEditorUtil.Item> e : mapping.entrySet()) {
			try {
				Class type = Class.forName(e.getKey());
				Object cell = e.getValue().cls.newInstance();
				if (cell instanceof AxxTableRendererEditor) {
					((AxxTableRendererEditor) cell).setConfig(e.getValue().env);
				}
				if (renderers) {
					addRenderer(type, (TableCellRenderer) cell);
				} else {
					addEditor(type, (TableCellEditor) cell);
				}
			} catch (Exception ex) {
				Logger.getLogger().debug("No table cell for " + e.getKey(), ex);
			}
		}
	}

	private static <T> T byClass(Map<Class, T> map, Object value) {
		if (value == null) {
			return null;
		}
		for (Class c = value.getClass(); c != null; c = c.getSuperclass()) {
			T t = map.get(c);
			if (t != null) {
				return t;
			}
			for (Class i : c.getInterfaces()) {
				t = map.get(i);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/** @return the renderer by column id, else by value class, else the default. */
	public TableCellRenderer getCellRenderer(int row, int column) {
		TableCellRenderer r = columnRenderers.get(getColumnId(column));
		if (r == null) {
			r = byClass(classRenderers, getValueAt(row, column));
		}
		return r != null ? r : super.getCellRenderer(row, column);
	}

	/** @return the editor by column id, else by value class, else the default. */
	public TableCellEditor getCellEditor(int row, int column) {
		TableCellEditor e = columnEditors.get(getColumnId(column));
		if (e == null) {
			e = byClass(classEditors, getValueAt(row, column));
		}
		return e != null ? e : super.getCellEditor(row, column);
	}

	/** Paints rows (alternate foreground, cell focus) as set. */
	public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
		Component c = super.prepareRenderer(renderer, row, column);
		if (c instanceof JComponent) {
			setRendererColors((JComponent) c, row, isCellSelected(row, column));
			if (!showCellFocus) {
				((JComponent) c).setBorder(null);
			}
		}
		return c;
	}

	/** Gives a renderer component the colours of a row (selection, focus, alternate foreground). */
	public void setRendererColors(JComponent c, int row, boolean isSelected) {
		if (isSelected) {
			c.setBackground(hasFocus() ? getSelectionBackground() : UNFOCUSED_BACKGROUND);
			c.setForeground(getSelectionForeground());
		} else {
			c.setBackground(BACKGROUND);
			c.setForeground(alternateForeground && row % 2 == 1 ? ALTERNATE_FOREGROUND : FOREGROUND);
		}
	}

	/** @return true when the focused cell shows a focus border. */
	public boolean isShowCellFocus() {
		return showCellFocus;
	}

	/** Gives every other row another foreground. */
	public void setAlternateForeground(boolean alternate) {
		alternateForeground = alternate;
		repaint();
	}

	/** Shows or hides the focus border of the focused cell. */
	public void setShowCellFocus(boolean show) {
		showCellFocus = show;
	}

	/** Selects single cells (true) or whole rows (false). */
	public void setCellSelection(boolean cells) {
		cellSelection = cells;
		setCellSelectionEnabled(cells);
		setRowSelectionAllowed(true);
		setColumnSelectionAllowed(cells);
	}

	/** @return true when single cells are selected. */
	public boolean isCellSelection() {
		return cellSelection;
	}

	/** Lets the user sort by clicking a column header. */
	public void setAllowSorting(boolean allow) {
		allowSorting = allow;
		setRowSorter(allow ? new TableRowSorter<TableModel>(getModel()) : null);
	}

	/** Sorts by a column (and allows sorting). */
	public void setSortColumn(String columnId, boolean ascending) {
		if (getRowSorter() == null) {
			setAllowSorting(true);
		}
		int col = getModel() instanceof AxxTableModel ? ((AxxTableModel) getModel()).getColumnIndex(columnId) : -1;
		if (col >= 0) {
			getRowSorter().setSortKeys(Arrays.asList(new RowSorter.SortKey(col, ascending ? SortOrder.ASCENDING : SortOrder.DESCENDING)));
		}
	}

	/** Lets the user hide and show columns from the header's popup menu. */
	public void setAllowHideColumn(boolean allow) {
		allowHideColumn = allow;
	}

	/** Sets the preferred widths of the first columns. */
	public void setColumnSizes(int[] sizes) {
		for (int i = 0; i < sizes.length && i < getColumnModel().getColumnCount(); i++) {
			getColumnModel().getColumn(i).setPreferredWidth(sizes[i]);
		}
	}

	/** Sets a text shown over the table while it has no rows (null for none). */
	public void setViewText(String text) {
		viewText = text;
		repaint();
	}

	/** Paints the table and, over an empty one, the view text. */
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (viewText != null && getRowCount() == 0) {
			g.setColor(Color.gray);
			g.drawString(viewText, 10, g.getFontMetrics().getAscent() + 10);
		}
	}

	/** Sets the popup menu shown on a right click. */
	public void setPopupMenu(JPopupMenu menu) {
		popupMenu = menu;
	}

	/** Sets the form node the table shows. */
	public void setFormNode(AxxFormNode node) {
		formNode = node;
	}

	/** @return the form node the table shows, or null. */
	public AxxFormNode getFormNode() {
		return formNode;
	}

	/** Adds a listener told when columns are moved, resized, shown or hidden. */
	public void addTableColumnChangeListener(ChangeListener l) {
		columnListeners.add(l);
	}

	private void fireColumnsChanged() {
		ChangeEvent e = new ChangeEvent(this);
		for (ChangeListener l : new ArrayList<ChangeListener>(columnListeners)) {
			l.stateChanged(e);
		}
	}

	/** Tells the column listeners. */
	public void columnMoved(TableColumnModelEvent e) {
		super.columnMoved(e);
		if (columnListeners != null && e.getFromIndex() != e.getToIndex()) {
			fireColumnsChanged();
		}
	}

	/** Tells the column listeners. */
	public void columnMarginChanged(ChangeEvent e) {
		super.columnMarginChanged(e);
		if (columnListeners != null) {
			fireColumnsChanged();
		}
	}

	/** Selects the rows. */
	public void setSelectedRows(int[] rows) {
		clearSelection();
		for (int r : rows) {
			if (r >= 0 && r < getRowCount()) {
				addRowSelectionInterval(r, r);
			}
		}
	}

	/** Scrolls the row into view. */
	public void setVisibleRow(int row) {
		if (row >= 0 && row < getRowCount()) {
			Rectangle r = getCellRect(row, 0, true);
			scrollRectToVisible(r);
		}
	}

	/** Marks the selected rows as deleted in the model (they leave the table). */
	public void markSelectedRowsAsDeleted() {
		if (isEditing()) {
			getCellEditor().stopCellEditing();
		}
		int[] rows = getSelectedRows();
		for (int i = rows.length - 1; i >= 0; i--) {
			int row = convertRowIndexToModel(rows[i]);
			if (getModel() instanceof AxxTableModel) {
				((AxxTableModel) getModel()).markRowAsDeleted(row, true);
			} else if (getModel() instanceof IAxxTableModel) {
				((IAxxTableModel) getModel()).markRowAsDeleted(row, true);
			}
		}
	}

	/** Sets this table as the active clipboard target of its window when it gets the focus. */
	public void installDefaultFocusListener() {
		addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				DesktopWindow dw = DesktopWindow.getDesktopWindow(AxxTable.this);
				if (dw != null) {
					ApplicationContext ac = dw.getApplicationContext();
					if (ac != null) {
						ac.setActive(IClipboardOperations.class, AxxTable.this);
					}
				}
			}
		});
	}

	/** Copies the selected rows (or cells) to the clipboard as tab-separated text. */
	public void copy() {
		int[] rows = getSelectedRows();
		int[] cols = cellSelection ? getSelectedColumns() : null;
		if (cols == null || cols.length == 0) {
			cols = new int[getColumnCount()];
			for (int i = 0; i < cols.length; i++) {
				cols[i] = i;
			}
		}
		StringBuilder sb = new StringBuilder();
		for (int r : rows) {
			for (int i = 0; i < cols.length; i++) {
				Object v = getValueAt(r, cols[i]);
				sb.append(i > 0 ? "\t" : "").append(v == null ? "" : v.toString());
			}
			sb.append('\n');
		}
		StringSelection s = new StringSelection(sb.toString());
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(s, s);
	}

	/** Copies the selection (cells are left as they are). */
	public void cut() {
		copy();
	}

	/**
	 * Pastes tab-separated text from the clipboard into the cells from the selected cell on;
	 * texts become values of the cell's kind (AxxValue, Long, Integer or String).
	 */
	public void paste() {
		int row = Math.max(getSelectedRow(), 0);
		int col = cellSelection ? Math.max(getSelectedColumn(), 0) : 0;
		String text;
		try {
			text = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
		} catch (Exception e) {
			return;
		}
		String[] lines = text.split("\n");
		for (int i = 0; i < lines.length && row + i < getRowCount(); i++) {
			String[] cells = lines[i].split("\t", -1);
			for (int j = 0; j < cells.length && col + j < getColumnCount(); j++) {
				if (isCellEditable(row + i, col + j)) {
					setValueAt(toValue(getValueAt(row + i, col + j), cells[j]), row + i, col + j);
				}
			}
		}
	}

	private static Object toValue(Object old, String text) {
		try {
			if (old instanceof AxxValue) {
				AxxValue v = (AxxValue) ((AxxValue) old).clone();
				v.setValue(text);
				return v;
			} else if (old instanceof Long) {
				return Long.valueOf(text.trim());
			} else if (old instanceof Integer) {
				return Integer.valueOf(text.trim());
			}
		} catch (RuntimeException e) {
			return old;
		}
		return text;
	}

	/** Inverts the row selection. */
	public void invertSelection() {
		ListSelectionModel sm = getSelectionModel();
		sm.setValueIsAdjusting(true);
		for (int i = 0; i < getRowCount(); i++) {
			if (sm.isSelectedIndex(i)) {
				sm.removeSelectionInterval(i, i);
			} else {
				sm.addSelectionInterval(i, i);
			}
		}
		sm.setValueIsAdjusting(false);
	}
}
