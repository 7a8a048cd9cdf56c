/*
 * Edits an AxxDouble as text in table cells and forms. setValue stores the value and its
 * AxxDoubleConstraint, installs a character mask, sets the tooltip and writes the text.
 * getCellEditorValue parses changed text into a new AxxDouble carrying that constraint. A focus
 * listener hides the unit while the field has focus and shows it again after focus is lost, each
 * time re-rendering editValue. In forms, a key listener added once re-checks the value against its
 * constraint after every keystroke.
 */
package no.dravivio.client.gui.editors;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import no.dravivio.client.gui.AxxTextField;
import no.dravivio.client.gui.forms.AxxFormModel;
import no.dravivio.client.gui.forms.AxxFormNode;
import no.dravivio.client.gui.table.AxxTableStringCell;
import no.dravivio.client.gui.text.AxxDoubleField;
import no.dravivio.client.gui.text.MaskCharDocument;
import no.dravivio.common.Logger;
import no.dravivio.common.val.AxxDouble;
import no.dravivio.common.val.AxxDoubleConstraint;

/**
 * A Table cellEditor for Doubles.<p>
 */

public class DoubleEditor
	extends AxxTableStringCell
{
	private static final long serialVersionUID = 3349945453346293727L;
	private Object editValue;
	private AxxDoubleConstraint valConstraint;
	
	/** Initialize flag. Used by {@link #getFormComponent getFormComponent(...)}. */
	private boolean initialize = true;	

	/**
	 * The check is deferred with invokeLater so that it reads the text after the typed character
	 * has been inserted.
	 */
	private KeyListener keyListener = new KeyAdapter()
	{
		public void keyTyped(final KeyEvent e)
		{
			if (textField instanceof AxxTextField)
			{
				SwingUtilities.invokeLater(
					new Runnable() { public void run() { ((AxxTextField)textField).setContentValid(isValid(getCellEditorValue())); }});
			}
		}
	};

	FocusListener listener = new FocusListener()
	{
		public void focusGained(FocusEvent event)
		{
			showUnit(false);
			setValue(editValue);
			textField.setCaretPosition(textField.getText().length());
		}

		public void focusLost(FocusEvent event)
		{
			// Commits the typed text into editValue first. Without this, the setValue call below
			// would rewrite the field from the old value and drop the edit.
			getCellEditorValue();
			showUnit(true);
			setValue(editValue);
		}
	};

/**
 * Constructs a new DoubleEditor
 */
	public DoubleEditor()
	{
		super();
		// This initial mask allows a minus sign; setValue replaces it for each non-null value.
		setDocument(new MaskCharDocument("-0123456789."));

		textField.addFocusListener(listener);
	}

/**
 * Implementation of getTableCellEditorComponent
 * @see AbstractCellEditor#getTableCellEditorComponent
 */
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
	{
		super.getTableCellEditorComponent(table, value, isSelected, row, column);
		setValue(value);

		return textField;
	}

/**
 * Check if the value is valid.
 */
	protected boolean isValid(Object value)
	{
	    if (value != null)
	    {
			// The value must be an AxxDouble. Null, or a value without an AxxDoubleConstraint,
			// counts as valid.
			AxxDouble ar = (AxxDouble) value;
			final Object arc = ar.getConstraint();
			if (arc instanceof AxxDoubleConstraint)
			{
				return ((AxxDoubleConstraint)arc).isLegal(ar.value());
			}
		}
		return true;
	}

/**
 * Gets the value of cell or form
 */
	public Object getCellEditorValue()
	{
		String v = textField.getText();
		// Empty text with a null editValue gives null. Text that does not parse is logged, and the previous
		// value is returned.
		if ( (editValue == null) ? (v.length() > 0) : !v.equals(editValue.toString()))
		{
			try
			{
				// If editValue is 2.0 and the text is "1.5", a new AxxDouble(1.5) replaces it.
				// Clearing the text over a non-null value makes valueOf throw; the error is logged
				// and the previous value is kept.
				Double ival = Double.valueOf(v);
				AxxDouble ar = new AxxDouble(ival, valConstraint);
				ar.setValue(ival);

				editValue = ar;
			}
			catch (Exception ex)
			{
				Logger.getLogger(DoubleEditor.class).error(ex.getMessage());
			}
		}
		return editValue;
	}

/**
 * Set Value in component aka textfield.
 */
	private void setValue(Object value)
	{
		editValue = value;
		textField.setToolTipText(null);
		valConstraint = null;

		if (value != null)
		{
			String mask = "0123456789.";
			AxxDouble ar = (AxxDouble) value;
			valConstraint = (AxxDoubleConstraint) ar.getConstraint();

			if (valConstraint != null)
			{
				// The minus sign is allowed only when the minimum is zero or below; for example,
				// min 1.0 gives the digits-and-point mask only.
				if (valConstraint.getMinValue() <= 0.0)
				{
					mask = "-" + mask;
				}
				String tooltip = valConstraint.toString();
				textField.setToolTipText("Legal values: " + tooltip);
			}

			MaskCharDocument document = new MaskCharDocument(mask);
			textField.setDocument(document);
			setTextValue(value);
		}
		else
		{
			textField.setText("");
		}

		if ( textField instanceof AxxDoubleField)
		{
			((AxxDoubleField)textField).setContentValid(isValid(value));
		}
	}

/**
 * Returns a AxxDoubleField
 */
	public JTextComponent getTextComponent()
	{
		return new AxxDoubleField();
	}

	public JComponent getFormComponent(Component component, AxxFormModel model, AxxFormNode node, Object value)
	{
		// The flag keeps repeated form calls from registering the key listener more than once.
		if (initialize)
		{
			textField.addKeyListener(keyListener);
			initialize = false;
		}

		super.getFormComponent(component, model, node, value);
		// setValue runs after the base call, so its mask, tooltip and text are the ones left on
		// the field.
		setValue(value);

		return textField;
	}
}
