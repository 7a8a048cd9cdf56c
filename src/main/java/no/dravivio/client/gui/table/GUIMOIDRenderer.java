package no.dravivio.client.gui.table;

import java.awt.Component;
import java.awt.SystemColor;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.border.Border;

import no.dravivio.client.gui.BusinessKeyMoidConverter;
import no.dravivio.client.gui.GUIConstants;
import no.dravivio.client.gui.forms.AxxFormModel;
import no.dravivio.client.gui.forms.AxxFormNode;
import no.dravivio.client.gui.forms.IFormRenderer;
import no.dravivio.client.util.GUIMOID;
import no.dravivio.client.util.GUIMOIDContainer;
import no.dravivio.client.util.GUIMOIDListener;
import no.dravivio.client.util.GUIUtil;
import no.dravivio.common.ICleanUp;
import no.dravivio.common.val.AxxIntSearchConstraint;
import no.dravivio.common.val.AxxSearchInteger;
import no.dravivio.mgt.MOID;

/**
 * Used to display MOIDs in tables.
 *
 */
public class GUIMOIDRenderer extends AxxTableRenderer implements ListCellRenderer, IFormRenderer, ICleanUp {
    /** Use the base icon instead of the regular icon */
    protected boolean useBaseIcon = false;

    /** Default border */
    private Border defaultBorder = GUIConstants.NO_CELL_BORDER;

    /** Focus border */
    private Border focusBorder = GUIConstants.FOCUS_CELL_BORDER;

    /** Whether the update listener has been registered */
    private boolean initialized = false;

    /** The MOID shown in a form */
    private GUIMOID moid;

    /** Listener for updates of the shown MOID */
    private GUIMOIDListener listener;

    /**
     * The baseViewIcon should be used instead of the ordinary icon
     *
     * @param useBase true if the base icon should be used
     */
    public void setUseBaseIcon(boolean useBase) {
        useBaseIcon = useBase;
    }

    /**
     * Sets icon and text of this renderer from the given value.
     *
     * @param value a GUIMOID, an AxxSearchInteger or any other value
     * @return this renderer
     */
    public JComponent getComponent(Object value) {
        // Set to false once the null label is shown, so that the GUIMOID label below does not
        // overwrite it.
        boolean useDefaultLabel = true;
        if(value instanceof AxxSearchInteger) {
            Object searchMoid = ((AxxSearchInteger)value).getMoid();
            // A search value without a MOID string is treated as MOID.NULL.
            if(searchMoid == null) {
                searchMoid = MOID.NULL;
            } else {
                searchMoid = MOID.createMOID((String)searchMoid);
            }
            if(((MOID)searchMoid).isNull()) {
                // getValue must return a non-null Long here. A value of zero shows the
                // constraint's null label instead of converting.
                Long longVal = (Long)((AxxSearchInteger)value).getValue();
                if(longVal.longValue() != 0) {
                    AxxIntSearchConstraint constraint = (AxxIntSearchConstraint)
                         ((AxxSearchInteger)value).getConstraint();
                    String convertMethod = constraint.getConvertMethod();
                    BusinessKeyMoidConverter convert = new BusinessKeyMoidConverter(convertMethod);
                    // A non-zero value with no MOID is handed to the converter named by the
                    // constraint's convert method. Rendering below still uses searchMoid.
                    convert.convertToMoid(constraint,
                      (AxxSearchInteger)value,
                      (AxxSearchInteger)((AxxSearchInteger)value).clone(),
                       ((AxxSearchInteger)value).getValue());
                } else {
                    setText(((AxxIntSearchConstraint)((AxxSearchInteger)value).
                            getConstraint()).getNullLabel());
                    useDefaultLabel = false;
                }
            }

            // From here on, a search value is rendered like any GUIMOID.
            value = GUIMOID.getInstance((MOID)searchMoid);
        }

        if (value instanceof GUIMOID) {
            GUIMOID guiMoid = (GUIMOID)value;
            // The base icon and the base label are used together, both controlled by useBaseIcon.
            if(useBaseIcon) {
                setIcon(guiMoid.getBaseIcon());
            } else {
                setIcon(guiMoid.getIcon());
            }
            if(useDefaultLabel) {
                if(useBaseIcon) {
                    setText(guiMoid.getBaseLabel());
                } else {
                    setText(guiMoid.getLabel());
                }
            }
        } else {
            // Any other value is shown as plain text with no icon. A null value gives null text.
            setText( (value != null) ? value.toString() : null );
            setIcon( null );
        }

        return this;
    }

    /**
     * Handles table rendering.
     *
     * @param table the table
     * @param value the value
     * @param isSelected if the cell is selected
     * @param hasFocus if the cell has focus
     * @param row the row
     * @param column the column
     * @return the resulting component
     */
    @Override
    public Component getTableCellRendererComponent(JTable table,Object value,boolean isSelected,boolean hasFocus, int row, int column){
        // The superclass sets colours and border first. getComponent only sets the icon and text,
        // so the inactive colour set for disabled MOIDs is kept.
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        if (value instanceof GUIMOID && !((GUIMOID)value).isEnabled()) {
            setForeground(SystemColor.textInactiveText);
        }
        return getComponent(value);
    }

    /**
     * Handles list rendering.
     *
     * @param list the list
     * @param value the value
     * @param index the index of the cell
     * @param isSelected if the cell is selected
     * @param hasFocus if the cell has focus
     * @return the resulting component
     */
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean hasFocus){
        // On a skinned Vista-or-later UI, only selected cells with index >= 0 are opaque. Index -1
        // is the value shown in a combo box's own display area.
        setOpaque(GUIUtil.IS_VISTA_OR_LATER && GUIUtil.IS_UI_SKINNED ? isSelected && index >= 0 : isSelected);
        setBackground(isSelected ? SystemColor.textHighlight : AxxTable.BACKGROUND);
        setForeground(isSelected ? SystemColor.textHighlightText : AxxTable.FOREGROUND);
        setBorder((isSelected && hasFocus) ? focusBorder : defaultBorder);
        return getComponent(value);
    }

    /**
     * Sets the GUIMOID for this renderer
     *
     * @param moid the GUIMOID
     */
    public void setMOID(GUIMOID moid){
        getComponent(moid);
    }

    /**
     * Sets the GUIMOID for this renderer
     *
     * @param moid the MOID
     */
    public void setMOID(MOID moid){
        setMOID(GUIMOID.getInstance(moid));
    }

    /**
     * Fetches the component for IFormRenderer
     *
     * @param container the container
     * @param model the AxxFormModel
     * @param node the form node
     * @param value the value to render
     *
     * @return the renderer component
     */
    @Override
    public JComponent getFormComponent(Component container,AxxFormModel model,
                                       AxxFormNode node, Object value) {
        // Cleared first so that the update listener stops refreshing a previous MOID when the new
        // value is neither a MOID nor a search value.
        moid = null;
        if(value instanceof MOID) {
            value = GUIMOID.getInstance((MOID)value);
            moid = (GUIMOID)value;
        } else if(value instanceof AxxSearchInteger) {
            Object searchMoid = ((AxxSearchInteger)value).getMoid();
            if(searchMoid == null) {
                searchMoid = MOID.NULL;
            } else {
                searchMoid = MOID.createMOID((String)searchMoid);
            }
            value = GUIMOID.getInstance((MOID)searchMoid);
            moid = (GUIMOID)value;
        }

        // The listener is registered only once per renderer. It reads the moid field, so it always
        // follows the latest value given here.
        if(!initialized) {
            listener = new GUIMOIDListener() {
                public void moidUpdate(GUIMOID in) {
                    // Only updates for the MOID currently shown repaint this renderer.
                    if(in.equals(moid)) {
                        getComponent(moid);
                    }
                }
            };
            GUIMOIDContainer.getInstance().addUpdateListener(listener);
            initialized = true;
        }

        return getComponent(value);
    }

    /**
     * Set borders for use in a list
     *
     * @param defaultBorder the default border
     * @param focusBorder the focus border
     */
    public void setItemBorders(Border defaultBorder,Border focusBorder) {
        this.defaultBorder = defaultBorder;
        this.focusBorder = focusBorder;
    }

    /**
     * Performs cleanup for memory handling
     */
    public void cleanUp() {
        // initialized stays true after this, so a later getFormComponent call does not register a
        // new listener.
        GUIMOIDContainer.getInstance().removeUpdateListener(listener);
        listener = null;
    }
}
