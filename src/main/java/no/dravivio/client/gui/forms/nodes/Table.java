package no.dravivio.client.gui.forms.nodes;

import java.beans.PropertyChangeEvent;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

import no.dravivio.client.gui.forms.AxxFormNode;

/**
 * A form node bound to an MBean table attribute; its value is the table model. A change of the
 * table's rows is told to the form model's listeners as an "edited" change of this node (the
 * rows themselves are written by the table model).
 */
public class Table extends AxxFormNode {

	private TableModelListener rowListener = new TableModelListener() {
		public void tableChanged(TableModelEvent e) {
			if (getModel() != null) {
				getModel().fireNodePropertyChanged(new PropertyChangeEvent(Table.this, "edited", null, Boolean.TRUE));
			}
		}
	};

	/** Creates an empty node. */
	public Table() {
	}

	/** Sets the table model and listens on its rows. */
	public void setValue(Object value) {
		if (getValue() instanceof TableModel) {
			((TableModel) getValue()).removeTableModelListener(rowListener);
		}
		super.setValue(value);
		if (value instanceof TableModel) {
			((TableModel) value).addTableModelListener(rowListener);
		}
	}
}
