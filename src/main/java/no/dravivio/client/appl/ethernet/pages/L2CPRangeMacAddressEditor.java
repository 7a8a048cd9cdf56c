/*
 * Renders and edits a table cell whose value is either a plain Integer or an L2CPRangeMacAddress
 * wrapping one, shown as a hex byte after a fixed prefix. Each edit records which kind it received
 * in valueIsInteger. getCellEditorValue returns that same kind, so an edit must start through
 * getTableCellEditorComponent before its value is read.
 */
package no.dravivio.client.appl.ethernet.pages;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import no.dravivio.client.gui.GUIConstants;
import no.dravivio.client.gui.LineBorderInset;
import no.dravivio.client.gui.table.AxxTable;
import no.dravivio.client.gui.table.AxxTableRendererEditor;
import no.dravivio.client.gui.text.MaskCharDocument;
import no.dravivio.im.tech.es.L2CPRangeMacAddress;

/**
 *         Table renderer and editor for the last byte of an L2CP range MAC address,
 *         shown in hex after a fixed prefix.
 */

public class L2CPRangeMacAddressEditor extends AxxTableRendererEditor 
{
    protected JTextField textField = new JTextField();
    protected JLabel preLabel;
    protected String preText;
    private boolean valueIsInteger = true;

    /**
     * Runs later on the event thread, after the editor set-up has returned. Typing then replaces
     * the selected old digits.
     */
    protected Runnable selectAll = new Runnable()
    {
          public void run() 
          {
              textField.requestFocus();
              textField.selectAll();
          }
    };

    protected JPanel panel = new JPanel (new BorderLayout());

    public L2CPRangeMacAddressEditor() 
    {
        // The default prefix is the first five address bytes, upper-cased to match the renderer's
        // output.
        this("01:80:c2:00:00:".toUpperCase());
    }

    public L2CPRangeMacAddressEditor(String preText) 
    {
        this.preText = preText;
        preLabel = new JLabel(" " + preText);
        preLabel.setOpaque(false);

        textField.setBorder(new LineBorderInset(Color.black, new Insets(1, 2, 1, 1)));
        MaskCharDocument doc = new MaskCharDocument(7, 2);
        textField.setDocument(doc);
        panel.add(preLabel,BorderLayout.WEST);
        panel.add(textField,BorderLayout.CENTER);
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) 
    {
        if(value != null)
        {
            if(value instanceof L2CPRangeMacAddress)
            {
                value = ((L2CPRangeMacAddress)value).getValue();
                valueIsInteger = false;
            }
            else
               valueIsInteger = true;

            // Pads to two digits: 10 gives "a", which becomes "0a". Values above 255 keep all
            // their digits.
            String hex = Integer.toHexString(((Integer) value).intValue());
          
           if (hex.length() ==1)
               hex = "0" + hex;
            
           textField.setText(hex);
           SwingUtilities.invokeLater(selectAll);
           return panel;
        }
        // A null value gives no editor component.
        return null;
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) 
    {
        if (!hasFocus)
            label.setBorder(GUIConstants.NO_CELL_BORDER);
        else if(isSelected && ((AxxTable)table).isShowCellFocus() )
            label.setBorder(GUIConstants.FOCUS_CELL_BORDER);

        label.setOpaque(true);
        ((AxxTable)table).setRendererColors(label,row,isSelected);
        if (value != null)
        {
            if(value instanceof L2CPRangeMacAddress)
                value = ((L2CPRangeMacAddress)value).getValue();

            String hex = Integer.toHexString(((Integer) value).intValue());
            if (hex.length() ==1)
                hex = "0" + hex;

            // Prefix and hex are upper-cased together, so 10 renders as "01:80:C2:00:00:0A" with
            // the default prefix.
            label.setText( (preText+hex).toUpperCase());
        }
        else
        {
            label.setText("");
        }
        label.setValid(isValid(value));
        return label;
    }

    public Object getCellEditorValue() 
    {
        String t = textField.getText();
        // Parses the text as hex, so "1F" gives 31 and empty text gives 0. Non-hex text makes
        // Integer.valueOf throw NumberFormatException.
        if(valueIsInteger)
        {
            if(t.length() > 0)
                return Integer.valueOf(t, 16);
            else
                return new Integer(0);
        }
        else
        {
            if(t.length() > 0)
                return new L2CPRangeMacAddress(Integer.valueOf(t, 16));
            else
                return new L2CPRangeMacAddress(new Integer(0));
        }
    }
}
