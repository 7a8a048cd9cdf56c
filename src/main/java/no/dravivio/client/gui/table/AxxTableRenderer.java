package no.dravivio.client.gui.table;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;

import no.dravivio.client.gui.forms.AxxFormModel;
import no.dravivio.client.gui.forms.AxxFormNode;
import no.dravivio.client.gui.forms.IFormRenderer;

/**
 * Shows a value as text (with its unit) in a table cell or a form.
 */
public class AxxTableRenderer extends JLabel implements IAxxTableCellRenderer, IFormRenderer {

	private static final long serialVersionUID = 1L;

	/** The constraint of the values shown, or null. */
	protected PropertyConstraint rConstraints;

	/** The component that shows a cell (this renderer). */
	protected AxxTableRenderer label = this;

	private boolean showUnit = true;

	/** Creates a renderer. */
	public AxxTableRenderer() {
		setOpaque(true);
		setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
	}

	/** Sets the constraint of the values shown (its unit is shown after the value). */
	public void setRendererConstraints(PropertyConstraint pc) {
		rConstraints = pc;
	}

	/** Shows or hides the unit after the value. */
	public void showUnit(boolean show) {
		showUnit = show;
	}

	/** @return the text of a value: its text and, when shown, the unit ("" for null). */
	public String getText(Object value) {
		if (value == null) {
			return "";
		}
		String text = value.toString();
		if (showUnit && rConstraints != null && rConstraints.getUnit() != null) {
			String unit = rConstraints.getUnit().toString();
			if (unit.length() > 0) {
				text = text + " " + unit;
			}
		}
		return text;
	}

	/** @return this label showing the value. */
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		setText(getText(value));
		if (isSelected) {
			setBackground(table.getSelectionBackground());
			setForeground(table.getSelectionForeground());
		} else {
			setBackground(AxxTable.BACKGROUND);
			setForeground(AxxTable.FOREGROUND);
		}
		setEnabled(table.isEnabled());
		return this;
	}

	/** @return this label showing the value. */
	public JComponent getFormComponent(Component parent, AxxFormModel model, AxxFormNode node, Object value) {
		setOpaque(false);
		setText(getText(value));
		return this;
	}

	/** Marks the value shown as legal or not (an illegal one is shown in red). */
	public void setValid(boolean valid) {
		if (!valid) {
			setForeground(Color.red);
		} else if (Color.red.equals(getForeground())) {
			setForeground(AxxTable.FOREGROUND);
		}
	}

	/** Paints the cell as a tooltip. */
	public void paintTooltip(Graphics g) {
		paint(g);
	}
}
