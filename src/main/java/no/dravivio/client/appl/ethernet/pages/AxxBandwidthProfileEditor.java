/*
 * Renders and edits bandwidth-profile enum values in a workflow table through a single reused
 * combo box. When editing starts, the cell's enum is rebuilt from its constraint and loaded into
 * the combo. Picking an item stops editing at once, so the table reads getCellEditorValue.
 * Choosing "private profile" clears the engine's "EsUNI_BWP_Error" entry and shows a lazily
 * created dialog; any other choice writes the current enum into the "IngressBandwidthProfile"
 * column of the selected row. setApplicationContext must be called before a private profile is
 * chosen, because the engine is looked up through that context.
 */
package no.dravivio.client.appl.ethernet.pages;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import no.dravivio.client.gui.ApplicationContext;
import no.dravivio.client.gui.AxxStringEnumComboBoxModel;
import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.client.gui.table.AxxTableRendererEditor;
import no.dravivio.client.gui.wfwizard.WorkflowTableModel;
import no.dravivio.common.val.AxxStringEnum;
import no.dravivio.im.common.wfm.WFEngine;

public class AxxBandwidthProfileEditor extends AxxTableRendererEditor
{
    private JComboBox combo = new JComboBox();
    private AxxStringEnum sEnum;
    private AxxStringEnumComboBoxModel model;
    private JTable table;
    private BandwidthProfiledialog dlg;
    private ApplicationContext appContext;

    public AxxBandwidthProfileEditor()
    {
        // The combo fires on every selection, which ends editing at once instead of waiting for
        // the cell to lose focus.
        combo.addActionListener( new ActionListener() { public void actionPerformed( ActionEvent e ) {
            commit();
        }} );
        model = new AxxStringEnumComboBoxModel();
    }

    public Component getTableCellEditorComponent( JTable table, Object value, boolean isSelected, int row, int column )
    {
        // The table is kept so that commit() and getCellEditorValue() can reach its model and
        // selected row.
        this.table = table;
        // For a value that is not an enum, the combo keeps its previous model and sEnum is left
        // unchanged.
        if ( value instanceof AxxStringEnum )
        {
            AxxStringEnum new_value = refreshProfileValue( value );
            sEnum = new_value;
            model.setEnum( new_value );
            combo.setModel( model );
        }

        return combo;
    }

    public Object getCellEditorValue()
    {
        String value = (String) combo.getSelectedItem();
        if ( value != null )
        {
            if ( value.equals( "private profile" ) )
            {
                WFEngine engine = (WFEngine) appContext.get( WFEngine.class );
                engine.set( "EsUNI_BWP_Error", null );
                // The dialog is built once and reused for later selections. It is shown through
                // invokeLater so it opens after the current editing call returns.
                if ( dlg == null )
                {
                    DesktopWindow app = DesktopWindow.getDesktopWindow( table );
                    ApplicationContext appContext = app.getApplicationContext();
                    dlg = new BandwidthProfiledialog( app, table, engine );
                    dlg.setApplicationContext( appContext );
                }
                SwingUtilities.invokeLater( new Runnable() {
                public void run()
                {
                    dlg.setVisible( true );
                }
            } );
            }
            else
            {
                WorkflowTableModel tableModel = (WorkflowTableModel) table.getModel();
                // This stores sEnum as it was when editing began; the selected label is carried by
                // the value returned below.
                tableModel.setValueAt( sEnum, "IngressBandwidthProfile", table.getSelectedRow() );
            }

            // The selection is applied to a clone, so the enum the cell started with is not
            // changed. For example, if sEnum shows "A" and "B" is picked, a copy with "B" selected
            // is returned; if "A" is picked again, sEnum itself is returned.
            if ( !value.equals( sEnum.getLabel() ) )
            {
                AxxStringEnum newEnum = (AxxStringEnum)sEnum.clone();
                newEnum.selectLabel( value );

                return newEnum;
            }
        }

        return sEnum;
    }

    @Override
    public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column )
    {
        Component comp = null;

        // The superclass result is discarded. An enum value is drawn as a new JLabel showing its
        // label, and any other value yields null.
        super.getTableCellRendererComponent( table, value, isSelected, hasFocus, row, column );

        if ( value != null && value instanceof AxxStringEnum )
        {
            AxxStringEnum en = (AxxStringEnum) value;
            comp = new JLabel();
            ( (JLabel) comp ).setText( en.getLabel() );
        }

        return comp;
    }

    private void commit()
    {
        // JTable.editingStopped reads getCellEditorValue(), stores it in the model and removes the
        // editor.
        table.editingStopped( null );
    }

    public void setApplicationContext( ApplicationContext appCon )
    {
        appContext = appCon;
    }

    /**
     * Rebuilds the enum from its value, constraint id and container id so that its label reflects
     * the current constraint.
     */
    private AxxStringEnum refreshProfileValue( Object value )
    {
        AxxStringEnum res = (AxxStringEnum) value;
        if ( value != null )
        {
            String cnstr_id = res.getConstraintId();
            // A null value, an enum with no constraint id, or one whose value is "NA" is returned
            // unchanged.
            if ( cnstr_id != null && !"NA".equals( res.value() ) )
            {

                AxxStringEnum new_val = new AxxStringEnum( res.value(), cnstr_id, res.getContainerId() );

                // If the rebuilt label is "<Unknown>" or differs from the old one, for example
                // "Gold" rebuilt as "Silver", the value is reset to "0".
                if ( "<Unknown>".equals( new_val.getLabel() ) || !res.getLabel().equals( new_val.getLabel() ) )
                {
                    new_val.setValue( "0" );
                }

                return new_val;
            }

        }

        return res;
    }
}
