package no.dravivio.client.gui.editors;

import java.awt.Component;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTable;

import no.dravivio.client.gui.AxxEnumComboBoxModel;
import no.dravivio.client.gui.forms.AxxFormModel;
import no.dravivio.client.gui.forms.AxxFormNode;
import no.dravivio.client.gui.forms.IFormEditor;
import no.dravivio.client.gui.table.AxxTableRendererEditor;
import no.dravivio.common.val.AxxEnum;

/**
 * Cell and form editor for an AxxEnum value, shown as a combo of the labels its constraint allows.
 * The choice is made in a copy, so the value handed in stays as it was.
 */
public class AxxEnumEditor extends AxxTableRendererEditor implements IFormEditor {

	private static final long serialVersionUID = 1L;

	private JComboBox combo = new JComboBox();
	private AxxEnumComboBoxModel model = new AxxEnumComboBoxModel(true);
	private AxxEnum original;
	private AxxEnum edited;

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		prepareEditor(value);
		return combo;
	}

	public JComponent getFormComponent(Component container, AxxFormModel mdl, AxxFormNode node, Object value) {
		prepareEditor(value);
		return combo;
	}

	private void prepareEditor(Object value) {
		if (value instanceof AxxEnum) {
			original = (AxxEnum) value;
			edited = (AxxEnum) original.clone();
			model.setEnum(edited);
			combo.setModel(model);
		} else {
			original = null;
			edited = null;
		}
	}

	/** The value handed in while no other label is chosen, else a copy holding the choice. */
	public Object getCellEditorValue() {
		return edited == null || edited.equals(original) ? original : edited.clone();
	}

	public void addActionListener(ActionListener l) {
		combo.addActionListener(l);
	}

	public void removeActionListener(ActionListener l) {
		combo.removeActionListener(l);
	}
}
