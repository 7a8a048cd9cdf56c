/*
 * Builds and refreshes a password form element. createEditorFor wraps a password cell whose value
 * is written back into the form node when an action fires, and on focus loss only if the value
 * changed. getFormComponent initializes once, pushes a default, a masked placeholder or the given
 * value into the renderer, runs the node's targets later on the event thread, and colours the text
 * by edit state.
 */
package no.dravivio.client.gui.forms.elements;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import no.dravivio.client.gui.AxxPasswordField;
import no.dravivio.client.gui.GUIConstants;
import no.dravivio.client.gui.forms.AxxFormContainer;
import no.dravivio.client.gui.forms.AxxFormModel;
import no.dravivio.client.gui.forms.AxxFormNode;
import no.dravivio.client.gui.forms.FormEditorFocusListener;
import no.dravivio.client.gui.forms.FormUtil;
import no.dravivio.client.gui.forms.IFormEditor;
import no.dravivio.client.gui.forms.IFormElement;
import no.dravivio.client.gui.table.AxxTablePasswordCell;
import no.dravivio.client.gui.table.PropertyConstraint;

/**
 * Password form element; the renderer and initialized fields it uses are not declared here but
 * inherited.
 */
public class PasswordAttribute extends Attribute implements IFormElement {
    private static final long serialVersionUID = 6021169651601481358L;

    // Default password value.
    public static String defaultVal = null;

    /**
     * Always installs a new password cell as renderer; if it is an IFormEditor, returns its form
     * component with listeners and column width applied, otherwise returns the renderer itself
     * cast to JComponent.
     */
    protected JComponent createEditorFor(AxxFormModel model, final AxxFormNode node, PropertyConstraint pc) throws Exception {
        renderer = new AxxTablePasswordCell();

        if (renderer instanceof IFormEditor) {
            final IFormEditor attrib = (IFormEditor) renderer;
            attrib.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    Object value = ((IFormEditor) renderer).getCellEditorValue();

                    // A null editor value is stored as an empty string, so this path never writes
                    // null into the node.
                    if (value == null)
                        value = "";

                    // An action commits without comparing, so the node is marked edited even when
                    // the text did not change.
                    node.setValue(value);
                    node.setEdited(true);
                }
            });

            // Called with this element as parent and a null value; the cast below requires the
            // result to be an AxxPasswordField.
            final JComponent c = renderer.getFormComponent(this, model, node, null);

            c.addFocusListener(new FocusAdapter() {
                public void focusLost(FocusEvent e) {
                    Object value = ((IFormEditor) renderer).getCellEditorValue();

                    if (value == null)
                        value = "";

                    Object oldValue = node.getValue();

                    if (oldValue == null)
                        oldValue = "";

                    // Both sides are compared as strings with null read as "", so leaving the
                    // field unchanged keeps the edited flag; for example an old null and an editor
                    // value of "" give no update.
                    if (!value.equals(oldValue.toString())) {
                        node.setValue(value);
                        node.setEdited(true);
                    }
                }
            });

            // The "columns" property sets the field width, with 15 as the default.
            int cols = FormUtil.getInt((String) node.getProperty("columns"), 15);
            ((AxxPasswordField) c).setColumns(cols);
            // Added after the commit listener, so both run on each focus change.
            c.addFocusListener(new FormEditorFocusListener());

            return c;
        }

        return (JComponent) renderer;
    }

    public JComponent getFormComponent(final Component parent, AxxFormModel model, final AxxFormNode node, Object value) {
        if (!initialized) {
            create((Container) parent, model, node);

            /**
             * If its first time, "value" attribute would be null. So the default value is taken from the
             * "value" property and the component is updated with it.
             */
            if (value == null) {
                // defaultVal is static, so each first-time initialization overwrites the one value
                // that every instance shares.
                defaultVal = (String) node.getProperty("value");

                if (defaultVal == null)
                    defaultVal = "*****";

                renderer.getFormComponent(parent, model, node, defaultVal);
            }

            initialized = true;
        }

        PropertyConstraint pc = node.getPropertyConstraint();

        // A non-editable constraint always shows the mask, whatever value is passed.
        if (pc != null && !pc.isEditable()) {
            renderer.getFormComponent(parent, model, node, "*****");
        } else if (value != null) {
            renderer.getFormComponent(parent, model, node, value);
        }

        /**
         * Targets are invoked without testing (value != null), since value is null when initializing the form.
         */

        SwingUtilities.invokeLater(new Runnable() {
            // Deferred with invokeLater so the container lookup and targets run after the current
            // event has finished.
            public void run() {
                AxxFormContainer form = FormUtil.getFormContainer(parent);

                // With no enclosing form container the targets are skipped.
                if (form != null)
                    FormUtil.invokeTargets(form, node, value);
            }
        });

        // Edited nodes use the edit colour; others use the look-and-feel text field colour.
        setForeground(node.isEdited() ? GUIConstants.EDIT_COLOR : UIManager.getColor("TextField.foreground"));

        // Returns this element, not the renderer's component.
        return this;
    }
}
