package no.dravivio.client.gui.table;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JComponent;
import javax.swing.JTable;

import no.dravivio.client.gui.forms.AxxFormModel;
import no.dravivio.client.gui.forms.AxxFormNode;
import no.dravivio.client.gui.forms.IFormEditor;
import no.dravivio.client.gui.text.MaskCharDocument;

/**
 * Table cell editor for long values.
 * <p>
 * The <code>getCellEditorValue</code> returns a value of java.lang.Long
 * which will make this cell editor work with both int & long columns.
 *
 * @see AxxTableStringCell
 *
 */
public class AxxTableIntegerCell extends AxxTableStringCell implements IFormEditor {

	/**
	 * The last edit value. Updated in calls to <code>getCellEditorValue</code>.
	 */
	private Long editValue = null;

	/**
	 * Creates a new AxxTableIntegerCell.
	 */
	public AxxTableIntegerCell() {
		// Override default settings
		textField.setDocument(new MaskCharDocument("-0123456789"));
		textField.addFocusListener(listener);
	}

	public Object getCellEditorValue() {
		try {
			// If the text does not parse, as with "-" alone or a number outside the long range,
			// 0 is used. Example: "-" after 42 returns 0.
			editValue = new Long(textField.getText());
		} catch (NumberFormatException e) {
			editValue = null;
		}

		if (editValue == null) {
			editValue = new Long(0);
		}

		return editValue;
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		super.getTableCellEditorComponent(table, value, isSelected, row, column);

		// Values other than Integer or Long leave editValue as it was, though the text still shows
		// the given value.
		if (value instanceof Integer || value instanceof Long) {
			if (value instanceof Integer)
				editValue = new Long(((Integer)value).intValue());
			else
				editValue = (Long)value;
		} 

		setTextValue(value);

		return textField;
	}

  /**
   * Returns the text field as the form component.
   * <p>
   * Integer and Long values are supported.
   */
  public JComponent getFormComponent(Component container, AxxFormModel model, AxxFormNode node, Object value) {
		super.getFormComponent(container, model, node, value);

		if (value instanceof Integer || value instanceof Long) {
			if (value instanceof Integer)
				editValue = new Long(((Integer)value).intValue());
			else
				editValue = (Long)value;
		} 

		setTextValue(value);

		return textField;
  }

  /**
   * Focus listener that hides the unit while the text field has focus
   * and shows it again when focus is lost. In both cases the last edit
   * value is shown.
   */
   FocusListener listener = new FocusListener() {
    public void focusGained(FocusEvent event) {
      showUnit(false);
      
      setTextValue(editValue);

      if (editValue != null)
        textField.setCaretPosition(editValue.toString().length());
    }   

    // The typed text is first read back into editValue, so it is kept when the text is reset.
    public void focusLost(FocusEvent event) {
      getCellEditorValue();
      showUnit(true);
      
      setTextValue(editValue);
    }  
  };
}
