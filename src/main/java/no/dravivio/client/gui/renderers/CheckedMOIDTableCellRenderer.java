/*
 * Renders a table cell holding a CheckedMOIDTableCell as a check box at the left with the object's
 * icon and label filling the rest. Any other value gets an unchecked box beside its plain text.
 * One panel is reused for every cell, so each call sets the colours and check state afresh.
 */
package no.dravivio.client.gui.renderers;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import no.dravivio.client.gui.table.CheckedMOIDTableCell;
import no.dravivio.client.gui.table.GUIMOIDRenderer;

/**
 * Table renderer of a {@link CheckedMOIDTableCell}: a check box showing the cell's flag beside the
 * object's icon and label.
 */
public class CheckedMOIDTableCellRenderer extends JPanel implements TableCellRenderer {

	private static final long serialVersionUID = 1L;

	private JCheckBox check = new JCheckBox();
	private GUIMOIDRenderer label = new GUIMOIDRenderer();

	/**
	 * Creates the renderer.
	 */
	public CheckedMOIDTableCellRenderer() {
		super(new BorderLayout(2, 0));
		// Both children are transparent so the panel's row or selection background shows through
		// them.
		check.setOpaque(false);
		label.setOpaque(false);
		add(check, BorderLayout.WEST);
		add(label, BorderLayout.CENTER);
	}

	/**
	 * Shows the cell's flag and object.
	 */
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
		label.setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
		if (value instanceof CheckedMOIDTableCell) {
			CheckedMOIDTableCell cell = (CheckedMOIDTableCell) value;
			check.setSelected(cell.isChecked());
			label.setMOID(cell.getMoid());
		} else {
			// The icon is cleared so one left from an earlier MOID cell does not linger; a null
			// value shows empty text.
			check.setSelected(false);
			label.setText(value == null ? "" : value.toString());
			label.setIcon(null);
		}
		return this;
	}
}
