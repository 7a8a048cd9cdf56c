/*
 * Base cell editor that shows a value in one text component, used both as a table cell editor and
 * as a form field, and exposes clipboard operations on that component. The subclass supplies the
 * component, the constructor installs a character-masking document on it, and the editor reports
 * whatever text the component holds.
 */
package no.dravivio.client.gui.table;

import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.KeyListener;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.text.AbstractDocument;
import javax.swing.text.JTextComponent;

import no.dravivio.client.gui.AxxTextField;
import no.dravivio.client.gui.LineBorderInset;
import no.dravivio.client.gui.forms.AxxFormModel;
import no.dravivio.client.gui.forms.AxxFormNode;
import no.dravivio.client.gui.forms.IFormEditor;
import no.dravivio.client.gui.template.IClipboardOperations;
import no.dravivio.client.gui.text.MaskCharDocument;

public abstract class AbstractAxxTableStringCell
   extends AxxTableRendererEditor
   implements IFormEditor,
              IClipboardOperations
{
   /**
    * Obtained once from getTextComponent in the constructor; the same instance serves table and
    * form editing.
    */
   protected JTextComponent textField;

   /**
    * Cleared after the table border is installed the first time; a subclass can clear it
    * beforehand to keep its own border.
    */
   protected boolean installTableBorders = true;
   
   protected KeyListener keyListener;

   public AbstractAxxTableStringCell()
   {
      // Called while this constructor runs, before a subclass's field initializers, so an
      // implementation must not rely on its own fields.
      textField = getTextComponent();

      MaskCharDocument doc = new MaskCharDocument("&'?,%\"");
      // Accept all other characters
      setDocument(doc);
      doc.setMaskInverted(true);
   }

   public void setTextValue(Object textvalue)
   {
      textField.setText(getText(textvalue));
   }

   public abstract JTextComponent getTextComponent();

   public void setDocument(AbstractDocument doc)
   {
      textField.setDocument(doc);
   }
   
   public Component getTableCellEditorComponent(JTable table,
                                                Object value,
                                                boolean isSelected,
                                                int row,
                                                int column)
   {
      if (installTableBorders)
      {
    	  textField.setBorder(new LineBorderInset(Color.black, new Insets(1, 6, 1, 1)));
    	  installTableBorders = false;
      }
      setTextValue(value);
      return textField;
   }

   public Object getCellEditorValue()
   {
      // Always returns the raw text as a String, whatever type the cell value had.
      return textField.getText();
   }

   public JComponent getFormComponent(Component container,
                                      AxxFormModel model,
                                      AxxFormNode node,
                                      Object value)
   {
      // Unlike the table path, no border is installed here.
      setTextValue(value);
      return textField;
   }

   public void cut()
   {
      textField.cut();
   }

   public void copy()
   {
      textField.copy();
   }

   public void paste()
   {
      // The text component must be an AxxTextField; firing its action after the paste lets
      // listeners treat pasted text as an edit.
      textField.paste();
      ((AxxTextField)textField).fireActionPerformed();
   }
}
