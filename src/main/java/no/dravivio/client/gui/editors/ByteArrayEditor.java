/*
 * Edits a ByteArray as hex text in a table cell or a form, with two hex characters per byte. Both
 * entry points call prepareEditor. It takes length bounds from the static constraint, or from the
 * value's own dynamic constraint when that differs, and sets the tooltip. It rebuilds the cached
 * AutoWhitespaceDocument only when the bounds reset it, then installs it on the text field.
 * getCellEditorValue compares the typed text with the prepared array's toString. It returns the
 * same instance when they match; otherwise it pads the text to the minimum byte count and builds a
 * new ByteArray.
 */
package no.dravivio.client.gui.editors;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTable;

import no.dravivio.client.gui.forms.AxxFormModel;
import no.dravivio.client.gui.forms.AxxFormNode;
import no.dravivio.client.gui.forms.IFormEditor;
import no.dravivio.client.gui.table.AxxTableStringCell;
import no.dravivio.client.gui.text.AutoWhitespaceDocument;
import no.dravivio.client.gui.text.MaskCharDocument;
import no.dravivio.common.Logger;
import no.dravivio.common.val.AxxValueConstraint;
import no.dravivio.common.val.ByteArray;
import no.dravivio.common.val.ByteArrayConstraint;

/**
 * A Cell Editor for ByteArrays.<p>
 *
 * @see      no.dravivio.common.val.ByteArray
 *
 */

public class ByteArrayEditor
	extends AxxTableStringCell
	implements IFormEditor
{
	/** internal value */
	private ByteArray array = null;

	/** legal characters */
	String legalChars = " 0123456789ABCDEFabcdef";

	/**
	 * The document is cached across calls and rebuilt only when it is null: on first use, or after
	 * a static or dynamic constraint changes the maximum length.
	 */
	MaskCharDocument document = null;
	Logger logger = Logger.getLogger();
	int max_length = 1000;
	int min_length = 0;

/**
 * Implementation of getTableCellEditorComponent
 * @see AbstractCellEditor#getTableCellEditorComponent
 */
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
	{
		prepareEditor(value);

		return super.getTableCellEditorComponent(table, value, isSelected, row, column);
	}

/**
 * Return current value is CellEditor/Form.
 */
	public Object getCellEditorValue()
	{
		String value = textField.getText();

		// array is only set by prepareEditor, so one of the two entry points must have run before
		// this is called.
		if ((value != null) && (!array.toString().equals(value)))
		{
			value = padMinLength(value);

			return new ByteArray(value);
		}
		else
		{
			return array;
		}
	}

/**
 * Prepares the editor for the value and returns the form component.
 */
	public JComponent getFormComponent(Component container, AxxFormModel model, AxxFormNode node, Object value)
	{
		prepareEditor(value);
		return super.getFormComponent(container, model, node, value);
	}

	private void prepareEditor(Object value)
	{
		Object axxConstraint = (eConstraints == null) ? null : eConstraints.getConstraint();

		if (axxConstraint instanceof ByteArrayConstraint)
		{
			ByteArrayConstraint baCon = (ByteArrayConstraint) axxConstraint;

			// Bounds are counted in hex characters: a maximum of 4 bytes gives max_length 8. The
			// document is dropped only when that count changes.
			if (max_length != baCon.getMaxBytes() * 2)
				document = null;
			max_length = baCon.getMaxBytes() * 2;
			min_length = baCon.getMinBytes() * 2;
			textField.setToolTipText("Length limitations: " + baCon.toString());

			if (value == null)
			{
				value = baCon.createValue(null);
			}
		}
		// With no constraint, the bounds go back to the default of 1000 characters and no minimum.
		// A constraint of another type leaves the previous bounds and tooltip in place.
		if (axxConstraint == null)
		{
			if (max_length != 1000)
				document = null;
			max_length = 1000;
			min_length = 0;
			textField.setToolTipText(null);
		}

		array = getValue(value);

		AxxValueConstraint dynConstr = array.getDynamicConstraint();

		// The value's dynamic constraint overrides the static one when either bound differs. For
		// example, static 4 bytes and dynamic 2 bytes change max_length from 8 to 4 and force a
		// new document.
		if ((dynConstr != null) && (dynConstr instanceof ByteArrayConstraint))
		{
			ByteArrayConstraint bDynConstr = (ByteArrayConstraint) dynConstr;

			// dynamic constraint
			int dyn_max_length = bDynConstr.getMaxBytes() * 2;
			int dyn_min_length = bDynConstr.getMinBytes() * 2;
			if ((dyn_max_length != max_length) || (dyn_min_length != min_length))
			{
				max_length = dyn_max_length;
				min_length = dyn_min_length;
				textField.setToolTipText("Length limitations: " + bDynConstr.toString());
				document = null;
			}
		}

		if (document == null)
		{
			if (array.length()==0){
				logger.warn("ByteArrayEditor : Empty array as input! Must have default value!");
			}
			document = new AutoWhitespaceDocument(0, legalChars, max_length, 2, textField);
		}
		textField.setDocument(document);
	}

/**
 * Converts the value to a ByteArray.
 */
	private ByteArray getValue(Object val)
	{
		if (val instanceof ByteArray)
		{
			return (ByteArray)val;
    	}
    	else if (val instanceof String )
    	{
    		return new ByteArray((String)val);
    	}
    	else
    	{
			return new ByteArray();
    	}
	}

/**
 * If the string is not at least min_length long, pad it with 00 blocks.
 */
	private String padMinLength(String val)
	{
		String paddedString = val;
		int lastSpace = paddedString.lastIndexOf(" ");

		// Completes a trailing half byte. For "0A 1", lastSpace is 2 and the length is 4, so the
		// text becomes "0A 01". A lone "A" becomes "0A".
		if ((paddedString.length() > 2) & (lastSpace == paddedString.length() - 2))
			paddedString = paddedString.substring(0, lastSpace+1) + "0" + paddedString.substring(lastSpace + 1);
		else if ((paddedString.length() < 2) & (paddedString.length() > 0))
			paddedString = "0" + paddedString;

		// Counts whole bytes. With min_length 6 (3 bytes), "0A 01" holds 2 bytes, so one " 00" is
		// appended, giving "0A 01 00". Empty text starts with "00" and has no leading space.
		int currLength = new ByteArray(paddedString).byteValue().length;
		if (currLength < min_length/2)
		{
			for (int i = 0; i < (min_length/2-currLength) ; i++)
			{
				if (paddedString.length() == 0)
					paddedString = paddedString + "00";
				else
					paddedString  = paddedString + " " + "00";
			}
		}
		return paddedString;
	}

}
