package no.dravivio.client.gui.table;

import java.awt.Component;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JTable;

import no.dravivio.client.gui.AxxPasswordField;
import no.dravivio.client.gui.forms.AxxFormModel;
import no.dravivio.client.gui.forms.AxxFormNode;
import no.dravivio.client.gui.forms.IFormEditor;

/**
 * Shows a password masked and edits it in a password field.
 */
public class AxxTablePasswordCell extends AxxTableRendererEditor implements IFormEditor {

	private static final long serialVersionUID = 1L;

	private AxxPasswordField field = new AxxPasswordField();

	/** @return "*****" for any value set, "" for none. */
	public String getText(Object value) {
		return value == null || value.toString().length() == 0 ? "" : "*****";
	}

	/** @return the password field holding the value. */
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		field.setText(value == null ? "" : value.toString());
		return field;
	}

	/** @return the password field holding the value. */
	public JComponent getFormComponent(Component parent, AxxFormModel model, AxxFormNode node, Object value) {
		field.setText(value == null ? "" : value.toString());
		return field;
	}

	/** @return the password typed. */
	public Object getCellEditorValue() {
		return new String(field.getPassword());
	}

	/** Adds a listener told when Enter is pressed in the field. */
	public void addActionListener(ActionListener l) {
		field.addActionListener(l);
	}

	/** Removes a listener. */
	public void removeActionListener(ActionListener l) {
		field.removeActionListener(l);
	}
}
