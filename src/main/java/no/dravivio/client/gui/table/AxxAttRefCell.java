package no.dravivio.client.gui.table;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.client.gui.IOpenLinks;
import no.dravivio.client.gui.addressing.Address;
import no.dravivio.client.gui.addressing.IAddressable;
import no.dravivio.client.gui.addressing.MOIDPath;
import no.dravivio.client.util.GUIMOID;
import no.dravivio.mgt.AttRef;
import no.dravivio.mgt.MOID;

/**
 * Shows an attribute reference (AttRef, TableRef, GUIAttRef) as a link; clicking it opens the
 * referenced object: the address of the cell goes to the addressable (or the window) given.
 */
public class AxxAttRefCell extends AxxTableRendererEditor {

	private static final long serialVersionUID = 1L;

	private IAddressable addressable;
	private DesktopWindow window;
	private JLabel link = new JLabel();
	private Object value;

	/** @param addressable told the address of a clicked reference */
	public AxxAttRefCell(IAddressable addressable) {
		this.addressable = addressable;
		init();
	}

	/** @param window the window that opens the address of a clicked reference */
	public AxxAttRefCell(DesktopWindow window) {
		this.window = window;
		init();
	}

	private void init() {
		link.setOpaque(true);
		link.setForeground(Color.blue);
		link.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	}

	/** A single click opens the reference. */
	public int getClickCountToStart() {
		return 1;
	}

	/** @return the label of the referenced object, or "" for none. */
	public String getText(Object value) {
		MOID moid = value instanceof AttRef ? ((AttRef) value).getMoid() : null;
		return moid == null ? "" : GUIMOID.getInstance(moid).getLabel();
	}

	/** Shows the link and opens the reference. */
	public Component getTableCellEditorComponent(final JTable table, Object value, boolean isSelected, final int row, final int column) {
		this.value = value;
		link.setText(getText(value));
		link.setBackground(table.getSelectionBackground());
		final Object ref = value;
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				stopCellEditing();
				open((AxxTable) table, ref, row, column);
			}
		});
		return link;
	}

	/**
	 * Opens a reference: the addressable gets the cell's address; a window gets the object
	 * address of the reference, through the first window up its parents that opens links.
	 */
	private void open(AxxTable table, Object ref, int row, int column) {
		if (addressable != null) {
			Address address = getAddress(table, ref, row, column, null);
			if (address != null) {
				addressable.setAddress(address);
			}
		} else if (window != null) {
			Address address = getAddress(table, ref, row, column, new MOIDPath());
			if (address == null) {
				return;
			}
			DesktopWindow dw = window;
			while (dw != null && !(dw instanceof IOpenLinks)) {
				dw = dw.getDesktopParent();
			}
			if (dw != null) {
				((IOpenLinks) dw).openLink(address);
			} else {
				window.handleAddress(address);
			}
		}
	}

	/** @return the reference being edited (unchanged). */
	public Object getCellEditorValue() {
		return value;
	}

	/**
	 * Builds the address of a reference cell. Without a path: the referenced MOID with parameters
	 * <code>constraints</code> (column id), <code>name</code> (column label) and <code>row</code>.
	 * With a path: <code>object://</code> path plus the referenced MOID, <code>?id=..,title=..</code>.
	 * @return the address, or null when the cell holds no reference
	 */
	public static Address getAddress(AxxTable table, Object value, int row, int column, MOIDPath path) {
		MOID moid = value instanceof AttRef ? ((AttRef) value).getMoid() : null;
		if (moid == null) {
			return null;
		}
		String id = String.valueOf(table.getColumnModel().getColumn(column).getIdentifier());
		String name = String.valueOf(table.getColumnModel().getColumn(column).getHeaderValue());
		if (path == null) {
			return new Address(moid + "?constraints=" + id + ",name=" + name + ",row=" + table.convertRowIndexToModel(row));
		}
		MOIDPath p = path.getClone();
		p.add(GUIMOID.getInstance(moid));
		return new Address("object://" + p + "?id=" + id + ",title=" + name);
	}

	/** Adds a hand cursor to the table over link cells. */
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		setForeground(isSelected ? table.getSelectionForeground() : Color.blue);
		return this;
	}
}
