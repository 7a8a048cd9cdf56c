/*
 * Paints every AxxInvoke cell with one shared JButton, labelled with the cell's operation. The
 * button is disabled once InvokeButtonEditor has flagged the row for removal. The remaining
 * methods forward painting, size and colours to that button.
 */
package no.dravivio.client.gui.table;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JButton;
import javax.swing.JTable;

import no.dravivio.common.val.AxxInvoke;

public class InvokeButtonRenderer implements IAxxTableCellRenderer {

    private JButton invokeButton = new JButton();

    public Component getTableCellRendererComponent(JTable table, Object value,
                                                   boolean isSelected,
                                                   boolean hasFocus, int row,
                                                   int column) {
        AxxInvoke axxInvoke = (AxxInvoke)value;
        String operationName = axxInvoke.getOperation();
        // A null or empty operation name clears the text from the previous cell painted with this
        // shared button.
        if (operationName != null && !"".equals(operationName)) {
            invokeButton.setText(operationName);
        } else {
            invokeButton.setText("");
        }
        // The button stays disabled from the moment the editor flags the row until a failed invoke
        // clears the flag.
        invokeButton.setEnabled(!axxInvoke.isRemoveRow());
        return invokeButton;
    }

    public void paintTooltip(Graphics g) {
        invokeButton.paint(g);
    }

    public Dimension getPreferredSize() {
        return invokeButton.getPreferredSize();
    }

    public void setBackground(Color bg) {
        invokeButton.setBackground(bg);
    }

    public void setForeground(Color fg) {
        invokeButton.setForeground(fg);
    }

    public void setSize(Dimension size) {
        invokeButton.setSize(size);
    }

}
