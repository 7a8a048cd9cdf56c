package no.dravivio.client.gui.editors;

import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SpinnerNumberModel;

import no.dravivio.client.gui.LineBorderInset;
import no.dravivio.client.gui.forms.AxxFormModel;
import no.dravivio.client.gui.forms.AxxFormNode;
import no.dravivio.client.gui.forms.FormEditorFocusListener;
import no.dravivio.client.gui.forms.IFormEditor;
import no.dravivio.client.gui.spinner.AxxSpinnerNumberOutOfRangeModel;
import no.dravivio.client.gui.spinner.NumberSpinnerComboBox;
import no.dravivio.client.gui.table.AxxTableRendererEditor;
import no.dravivio.common.val.AxxDoubleStepConstraint;
import no.dravivio.common.val.AxxIntStepConstraint;
import no.dravivio.common.val.AxxStepDouble;
import no.dravivio.common.val.AxxStepInteger;
import no.dravivio.common.val.AxxValue;
import no.dravivio.common.val.AxxValueConstraint;

/**
 * A Cell Editor and Form Editor for Axx Number Values.<p>
 *
 * The basic element is a NumberSpinnerComboBox.
 *
 */

public class AxxSpinnerEditor
	extends AxxTableRendererEditor
	implements IFormEditor
{
	/**
	 * For this TableCellEditor & FormEditor the NumberSpinnerComboBox is used
	 */
	private NumberSpinnerComboBox combo;
	/** Value to edit. */
	private Object value;
	/** Initialize flag. Used by {@link #getFormComponent getFormComponent(...)}. */
	private boolean initialize = true;
	/** Initialize flag. Used by the table cell editor. */
	private boolean initializeTable = true;

/**
 * Empty constructor. Create a combo box.
 */
	public AxxSpinnerEditor()
	{
		combo = new NumberSpinnerComboBox();
	}

/**
 * Implementation of getTableCellEditorComponent
 * @see AbstractCellEditor#getTableCellEditorComponent
 */
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
	{
		// This path has its own flag, separate from getFormComponent's. The border and the focus
		// listener are each added at most once, whichever path runs first.
		if (initializeTable)
		{
			combo.setBorder(new LineBorderInset(new Insets(1,6,1,1)));
			initializeTable = false;
		}

		// The value and its model are set before the table is handed over, so the combo returned
		// already shows this cell's number.
		setValue(value);
		combo.setJTable(table);

		return combo;
	}

/**
 * Current value in CellEditor/Form.
 */
	public Object getCellEditorValue()
	{
		// The result is a clone carrying the spinner's number, so the value passed in stays
		// unchanged. Any other value type gives null.
		if (value instanceof AxxStepInteger)
		{
			AxxStepInteger clone = (AxxStepInteger) ((AxxStepInteger)value).clone();
			Number val = combo.getValue();
			clone.setValue(val);
			return clone;
		}
		else if (value instanceof AxxStepDouble)
		{
			AxxStepDouble clone = (AxxStepDouble) ((AxxStepDouble)value).clone();
			Number val = combo.getValue();
			clone.setValue(val);
			return clone;
		}

		return null;
	}

/**
 * Set Value in component aka ComboBox.
 *
 */
	private void setValue(Object value)
	{
		this.value = value;

		if (value instanceof AxxStepInteger)
		{
			AxxStepInteger tmp = (AxxStepInteger)value;

			try {
				// A constraint of another class, or a null one, throws here. The catch then keeps
				// the current model's bounds and step and only sets the number.
				AxxIntStepConstraint c = (AxxIntStepConstraint) tmp.getConstraint();
				// All four numbers are boxed as Long, so the model compares a value with bounds of
				// the same type.
				Number v = new Long(tmp.value());
				Comparable<Long> min = new Long(c.getMinValue());
				Comparable<Long> max = new Long(c.getMaxValue());
				Number step = new Long(c.getStepSize());

				AxxSpinnerNumberOutOfRangeModel model = new AxxSpinnerNumberOutOfRangeModel(v, min, max, step);
				combo.setNumberModel(model);
			}
			catch (Throwable t)
			{
				// Fall back to the current model
				SpinnerNumberModel model = combo.getNumberModel();
				model.setValue(new Long(tmp.value()));
			}
		}
		else if (value instanceof AxxStepDouble)
		{
			AxxStepDouble tmp = (AxxStepDouble)value;

			try {
				AxxDoubleStepConstraint c = (AxxDoubleStepConstraint) tmp.getConstraint();
				// The double branch reads getValue() here, but the fallback reads value().
				Number v = (Double) tmp.getValue();
				Comparable<Double> min = new Double(c.getMinValue());
				Comparable<Double> max = new Double(c.getMaxValue());
				Number step = new Double(c.getStepSize());

				AxxSpinnerNumberOutOfRangeModel model = new AxxSpinnerNumberOutOfRangeModel(v, min, max, step);
				combo.setNumberModel(model);
			}
			catch (Throwable t)
			{
				// Fall back to the current model
				SpinnerNumberModel model = combo.getNumberModel();
				model.setValue(new Double(tmp.value()));
			}
		}

		combo.repaint();
	}

/**
 * Add ActionListener to the combo box and this editor.
 */
	public void addActionListener(ActionListener l)
	{
		combo.addActionListener(l);
		// The listener is kept in two places: on the combo for its own events and in listenerList
		// for fireActionPerformed. removeActionListener undoes both.
		listenerList.add(ActionListener.class, l);
	}

/**
 * Remove ActionListener from the combo box and this editor.
 */
	public void removeActionListener(ActionListener l)
	{
		combo.removeActionListener(l);
		listenerList.remove(ActionListener.class, l);
	}

/**
 * Returns the combo box as form component, set up for the value.
 */
	public JComponent getFormComponent(Component container, AxxFormModel model, AxxFormNode node, Object value)
	{
		if (initialize)
		{
			combo.addFocusListener(new FormEditorFocusListener());
			initialize = false;
		}
		// The tooltip is cleared before setValue, so a value that is not an AxxValue shows no
		// tooltip left over from the previous value.
		combo.setToolTipText(null);

		setValue(value);

		if (value instanceof AxxValue)
		{
			AxxValueConstraint c = ((AxxValue)value).getConstraint();
			if (c != null)
				combo.setToolTipText("Legal values: " + c.toString());
		}

		return combo;
	}

/**
 * Internal fire action event.
 */
	protected void fireActionPerformed()
	{
		ActionListener [] list = listenerList.getListeners(ActionListener.class);
		// The event source is this editor, not the combo, with id 0.
		ActionEvent e = new ActionEvent(this, 0, "ACTION_PERFORMED", 0);
		for (int i = 0; i < list.length; i++)
		{
			list[i].actionPerformed(e);
		}
	}

	@Override
	public void setForeground(Color fg)
	{
		super.setForeground(fg);
		// the renderer base (a JLabel) sets its colours while being built, before the combo exists
		if (combo != null)
			combo.setForeground(fg);
	}

	/**
	 * Only the combo is enabled or disabled; the inherited state is not touched.
	 */
	public void setEnabled(boolean enabled)
	{
		combo.setEnabled(enabled);
	}


}
