/*
 * A dialog that asks for the index to give a clone of a named configuration block. The index field
 * starts out holding the block name, and it gets keyboard focus once the dialog has been laid out.
 */
package no.dravivio.client.appl.cdbeditor;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.client.gui.DialogWindow;
import no.dravivio.common.resource.ResourceService;

/**
 * Select index to add to this block.
 */
public class AddNewConfigBlock extends DialogWindow {
    private ImageIcon infoIcon = ResourceService.getInstance().getImage("AddRow.gif");
    protected JTextField indexField = new JTextField();
    private String blockName;

    /**
     * Initialize the dialog.
     *
     * @param parent    parent frame
     * @param blockName name of block to clone
     */
    public AddNewConfigBlock(DesktopWindow parent, String blockName) {
        super("Add new block", parent, true);
        this.blockName = blockName;
    }

    /**
     * Called before window is opened.
     */
    public void initUI() {
        setIcon(infoIcon);
        setText("Clone the '" + blockName + "' block with new index.");
        setButtons(2);
        setModified(true);

        setLayout(new GridBagLayout());
        indexField.setPreferredSize(new Dimension(150, 20));
        // The field is prefilled with the current block name, so the user edits a suggestion
        // rather than typing from scratch.
        indexField.setText(blockName);
        add(new JLabel("Index:"), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 10, 5, 5), 0, 0));
        // Only this field has a horizontal weight (1.0) and fills horizontally, so extra dialog
        // width goes to it while the label keeps its natural size.
        add(indexField, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 10), 0, 0));

        // The focus request is queued behind pending Swing events so it runs after the dialog is
        // shown, since focus requests made earlier may not take effect.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                indexField.requestFocus();
            }
        });
    }
}
