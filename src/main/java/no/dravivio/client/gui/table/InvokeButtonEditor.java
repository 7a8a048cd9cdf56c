/*
 * Edits an AxxInvoke cell as a button labelled with its operation. Clicking the button invokes
 * that operation on the MOID found under "Id" in the clicked row. Before the call the button is
 * disabled and the AxxInvoke is flagged for row removal; if the call throws, an error dialog shows
 * and both are reset. After a successful call, or when the Id is not a MOID, an InvokeNotification
 * with a fresh sequence number goes to the notification handler. Each edit replaces axxInvoke,
 * operationName and the button, and the click listener reads these fields when it runs.
 */
package no.dravivio.client.gui.table;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EventObject;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.event.CellEditorListener;

import no.dravivio.client.util.MgtUtil;
import no.dravivio.common.val.AxxInvoke;
import no.dravivio.im.IMLookup;
import no.dravivio.mgt.MBeanException;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.OperationException;
import no.dravivio.mgt.notification.InvokeNotification;
import no.dravivio.mgt.notification.SequenceNumberGenerator;

public class InvokeButtonEditor implements IAxxTableCellEditor {

    private String operationName = "";
    private AxxInvoke axxInvoke;
    JButton invokeButton;

    public Component getTableCellEditorComponent(final JTable table,
                                                 Object value, boolean isSelected,
                                                 final int row, int column) {
        axxInvoke = (AxxInvoke)value;
        operationName = axxInvoke.getOperation();
        // A new button on each edit means listeners from earlier edits are not stacked on one
        // button.
        invokeButton = new JButton();
        if (operationName != null && !"".equals(operationName)) {
            invokeButton.setText(operationName);
        }
        invokeButton.setEnabled(true);
        invokeButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                // Clicks in a table that is not an AxxTable do nothing.
                if (table instanceof AxxTable) {
                    AxxTable axxTable = (AxxTable)table;
                    AxxTableModel aModel = (AxxTableModel)
                     axxTable.getModel();
                    // The row index is the one captured when the editor was created, so the lookup
                    // reads whatever row holds that index at click time.
                    Object idValue = aModel.getRow(row).get("Id");
                    if (idValue instanceof MOID) {
                        Container parent = axxTable.getParent();
                        try {
                            ((JButton)e.getSource()).setEnabled(false);
                            // Setting the removal flag first makes InvokeButtonRenderer paint this
                            // row's button disabled.
                            axxInvoke.
                              setRemoveRow(true);
                            // The two null arguments invoke the operation with no parameters.
                            IMLookup.getMS().invoke((MOID)idValue, operationName, null, null);
                        }catch (OperationException operationException) {
                                showErrorDlg(e, parent, operationException);
                                // Each failure path returns, so no InvokeNotification is sent when
                                // the invoke throws.
                                return;
                        }catch (MBeanException mBeanException) {
                                showErrorDlg(e, parent, mBeanException);
                                return;
                        }catch (Exception otherException) {
                                    showErrorDlg(e, parent, otherException);
                                    return;
                        }
                    }
                    long seq = SequenceNumberGenerator.
                        getInstance().
                        getSequnceNumber();
                    InvokeNotification notification = new InvokeNotification(
                        idValue instanceof MOID ? (MOID)idValue : null, 0, seq);
                    MgtUtil.getInstance().getNotificationHandler().handleNotification(notification, null);
                }
            }

            // Re-enables the button and clears the removal flag, so the user can click again after
            // the error.
            protected void showErrorDlg(ActionEvent e, Container parent,
                                        Exception operationException) {
                JOptionPane.showMessageDialog(parent,
                                              operationException.getMessage(),
                                              operationName, JOptionPane.ERROR_MESSAGE);
                ((JButton)e.getSource()).setEnabled(true);
                axxInvoke.
                    setRemoveRow(false);
            }
        });
        return invokeButton;
    }

    /**
     * Returns the same AxxInvoke the editor received, now carrying the removal flag set by the
     * click.
     */
    public Object getCellEditorValue() {
        return axxInvoke;
    }

    public boolean isCellEditable(EventObject anEvent) {
        return true;
    }

    public boolean shouldSelectCell(EventObject anEvent) {
        return true;
    }

    public boolean stopCellEditing() {
        // Returning false refuses every request to stop editing.
        return false;
    }

    public void cancelCellEditing() {
    }

    public void addCellEditorListener(CellEditorListener l) {
    }

    public void removeCellEditorListener(CellEditorListener
                                         l) {
    }

    public int getClickCountToStart() {
        return 0;
    }
}
