/*
 * Builds one labelled field of a form from an AxxFormNode. create adds an AttributeLabel straight
 * into the parent container and puts a renderer or editor component into this panel;
 * getConstraints gives the panel's own grid cell beside the label. The component is chosen from
 * the renderer and editor registries by the node's PropertyConstraint type. getFormComponent runs
 * create once, then on each call pushes the value, colours and visibility. Edits flow back through
 * the focus and action listeners, which write the node, mark it edited and fire the form's
 * targets.
 */
package no.dravivio.client.gui.forms.elements;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.HierarchyBoundsAdapter;
import java.awt.event.HierarchyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.lang.reflect.Field;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;

import no.dravivio.client.gui.AxxCheckBox;
import no.dravivio.client.gui.AxxPopupMenu;
import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.client.gui.GUIConstants;
import no.dravivio.client.gui.action.CommandManager;
import no.dravivio.client.gui.forms.AxxFormContainer;
import no.dravivio.client.gui.forms.AxxFormModel;
import no.dravivio.client.gui.forms.AxxFormNode;
import no.dravivio.client.gui.forms.FormUtil;
import no.dravivio.client.gui.forms.IFormEditor;
import no.dravivio.client.gui.forms.IFormElement;
import no.dravivio.client.gui.forms.IFormRenderer;
import no.dravivio.client.gui.table.AxxTableRendererEditor;
import no.dravivio.client.gui.table.PropertyConstraint;
import no.dravivio.client.util.RendererEditorUtil;
import no.dravivio.common.ICleanUp;
import no.dravivio.common.lang.TranslationManager;
import no.dravivio.common.resource.ResourceService;
import no.dravivio.common.val.AxxValue;

/**
 * Create and manage an attribute through renderers/editors contained within the
 * attribute.
 *
 */
public class Attribute
        extends JPanel
        implements IFormElement, IFormEditor, ICleanUp {

    /**
     * Registry mapping a PropertyConstraint type name to a renderer class and its config, looked
     * up by exact type name in createRendererFor and createEditorFor.
     */
    private static Map renderers = RendererEditorUtil.getMapping("renderers",
            IFormRenderer.class, false);
    private static Map editors = RendererEditorUtil.getMapping("editors",
            IFormEditor.class, false);

    /**
     * Added to the parent container rather than to this panel, so setVisible, setEnabled and
     * setForeground must update it separately.
     */
    private AttributeLabel label;
    /** The value component's background and opacity before any bgColor highlight. */
    private Color plainBackground;
    private boolean plainOpaque;
    /**
     * Holds the renderer or editor placed in comp, or the component itself when it is a
     * StringRenderer, UnknownElement or Hyperlink.
     */
    protected IFormRenderer renderer;
    private JComponent comp;
    /**
     * Set at the end of the first getFormComponent call, so create and the column sizing listener
     * run only once per instance.
     */
    protected boolean initialized;

    /**
     * Static, so one Copy popup is shared by every attribute label and built on the first
     * Ctrl-release.
     */
    private static AxxPopupMenu menu;

    private AxxFormNode node;


    /**
     * Commits on focus loss: a null value, the same object or an equal value is ignored, so the
     * node is never set to null and an unchanged field fires no targets.
     */
    private FocusListener focusListener = new FocusAdapter() {
        public void focusLost(FocusEvent e) {
            Object value = ((IFormEditor) renderer).getCellEditorValue();
            Object oldValue = node.getValue();
            if (oldValue != value && (value != null) && !value.equals(oldValue)) {
                Attribute.this.node.setValue(value);

                if ( isTracked() ) 
                    node.setEdited(true);
                
                FormUtil.invokeTargets(FormUtil.getFormContainer(Attribute.this), node, value);
            }
        }
    };

    /**
     * Same commit as focusListener, for actions from the editor such as Enter or a selection.
     */
    private ActionListener actionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            Object value = ((IFormEditor) renderer).getCellEditorValue();
            Object oldValue = node.getValue();
            if (oldValue != value && (value != null) && !value.equals(oldValue)) {
                Attribute.this.node.setValue(value);
                
                if ( isTracked() ) 
                    node.setEdited(true);
                
                FormUtil.invokeTargets(FormUtil.getFormContainer(Attribute.this), node, value);
            }
        }
    };

    /**
     * One static listener for every label; it stores the node of the last released label, and the
     * Copy item reads that field, so it copies the id of the label the menu was last opened on.
     */
    private static MouseListener mouseListener = new MouseAdapter() {
        private AxxFormNode node;

        public void mouseReleased(MouseEvent e) {
            node = ((AttributeLabel) e.getSource()).getNode();
            if (e.isControlDown()) {
                if (menu == null) {
                    menu = new AxxPopupMenu(false);
                    JMenuItem item = new JMenuItem(TranslationManager.getInstance().getString("$COPY"));
                    item.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent ae) {
                            StringSelection stringSelection = new StringSelection(node.getId());
                            Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
                            clipboard.setContents(stringSelection, stringSelection);
                        }
                    });
                    menu.add(item);
                }
                // Inside the Ctrl branch the Ctrl bit is already set in the modifiers, so the menu
                // shows on each Ctrl-release.
                if (menu != null && (e.getModifiers() & (MouseEvent.SHIFT_MASK
                        | MouseEvent.CTRL_MASK)) != 0) {
                    menu.show((Component) e.getSource(), e.getX(), e.getY());
                }
            }
        }
    };

    private boolean editor = false;

    class AttributeLabel
            extends JLabel {

        /**
         * Lets the shared mouse listener find the node from the event source alone.
         */
        private AxxFormNode labelNode;

        public AttributeLabel(String name, AxxFormNode node) {
            super(name);
            labelNode = node;
        }

        private AxxFormNode getNode() {
            return labelNode;
        }

    }

    public Attribute() {
        super(new BorderLayout());
        setOpaque(false);
    }

    /**
     * Builds the label and value component once. Any Throwable during setup puts an UnknownElement
     * in place of the value, though the label may already be in the parent.
     */
    protected JComponent create(Container parent, AxxFormModel model, AxxFormNode formNode) {
        try {

            String id = formNode.getId();
            PropertyConstraint pc = formNode.getPropertyConstraint();

            label = new AttributeLabel(id, formNode);
            // The label sits one column left of the value: x="3" puts the label at gridx 2 and the
            // value at gridx 3 in getConstraints.
            int x = FormUtil.getInt((String) formNode.getProperty("x"), 1) - 1;
            GridBagConstraints c = new GridBagConstraints(x, -1, 1, 1, 0.0, 0.0,
                    GridBagConstraints.EAST, GridBagConstraints.NONE,
                    new Insets(0, 0, 5, 10), 0, 0);
            int dot = id.lastIndexOf('.');
            String userLabel = (String) formNode.getProperty("title");
            String icon = (String) formNode.getProperty("icon");

            if (x == 0) {
                x = 1;
            }

            // -2 marks "no y given"; the label then keeps gridy -1, GridBagConstraints.RELATIVE.
            int y = FormUtil.getInt((String) formNode.getProperty("y"), -2);
            if (y != -2) {
                c.gridy = y;
            }

            // Only left, top and bottom are taken from the node, so the right inset of 10 stays as
            // the gap between label and value.
            String ins = (String) formNode.getProperty("insets");
            if (ins != null) {
                Insets insets = FormUtil.getInsets(formNode, null);
                c.insets.left = insets.left;
                c.insets.top = insets.top;
                c.insets.bottom = insets.bottom;
            }

            parent.add(label, c);
            label.addMouseListener(mouseListener);

            if (userLabel != null) {
                // A title containing '%' is resolved against the desktop window, or the model if
                // there is none, before translation.
                if (userLabel.indexOf('%') != -1) {
                    DesktopWindow app = DesktopWindow.getDesktopWindow(parent);
                    userLabel = CommandManager.resolveContext(userLabel, app != null ? app : model);
                }
                label.setText(TranslationManager.getInstance().getString(userLabel));
            }

            if (icon != null) {
                label.setIcon(ResourceService.getInstance().getImage(icon));
            }
            if (pc != null) {
                // An "editable" property overrides the constraint and is written back into the
                // PropertyConstraint itself, so later readers such as setEnabled see it.
                boolean editable = pc.isEditable();
                Object tmp = formNode.getProperty("editable");
                if (tmp != null) {
                    editable = FormUtil.getBoolean(tmp);
                    pc.setEditable(editable);
                }
                Font f = label.getFont();
                if (pc.isEditable()) {
                    label.setFont(f.deriveFont(f.getStyle() | Font.BOLD));
                } else if ((f.getStyle() & Font.BOLD) > 0) {
                    // XOR clears only the bold bit: BOLD|ITALIC (3) ^ BOLD (1) gives ITALIC (2).
                    label.setFont(f.deriveFont(f.getStyle() ^ Font.BOLD));
                }
                // Label text falls back from the title property to the constraint's user label,
                // then to the id after its last dot, e.g. "order.customer.name" gives "name".
                if (userLabel == null) {
                    userLabel = pc.getUserLabel();
                    if (userLabel != null) {
                        label.setText(userLabel);
                    }
                }

                // set visibility..
                if (userLabel != null && userLabel.equals("")) {
                    // An empty label text hides the label.
                    label.setVisible(false);
                }

                if (userLabel == null) {
                    if (dot != -1) {
                        label.setText(id.substring(dot + 1));
                    }
                }

                // The editable value, from the property when present, else from the constraint,
                // picks an editor or a read-only renderer.
                if (editable) {
                    comp = createEditorFor(model, formNode, pc);
                } else {
                    comp = createRendererFor(model, formNode, pc);
                }
            } else {
                // ingen pc... lag en "tom" renderer
                comp = new StringRenderer("");
                renderer = (IFormRenderer) comp;
            }

        } catch (Throwable t) {
            comp = new UnknownElement();
            renderer = (IFormRenderer) comp;
        }

        String tip = (String) formNode.getProperty("tooltip");
        if (tip != null) {
            // Resolved against the model only, unlike the title, which prefers the desktop window.
            comp.setToolTipText(CommandManager.resolveContext(tip, model));
        }

        // BorderLayout.NORTH stretches its component across the panel; the wrapper keeps a
        // checkbox at its preferred width on the left, with an empty label taking the rest.
        if (comp instanceof AxxCheckBox) {
            JPanel wrapper = new JPanel(new BorderLayout());
            wrapper.setOpaque(false);
            wrapper.add(comp, BorderLayout.WEST);
            wrapper.add(new JLabel(), BorderLayout.CENTER);
            add(wrapper, BorderLayout.NORTH);
        } else {
            add(comp, BorderLayout.NORTH);
        }

        return this;
    }

    /**
     * The value cell takes all extra width (weightx 1.0) and fills horizontally by default. Left
     * inset is forced to 0 because the label's right inset already gives the gap.
     */
    public Object getConstraints(AxxFormNode formNode) {
        int x = FormUtil.getInt((String) formNode.getProperty("x"), 1);
        int y = FormUtil.getInt((String) formNode.getProperty("y"), -2);
        int fill = FormUtil.getFill(formNode, GridBagConstraints.HORIZONTAL);
        Insets insets = FormUtil.getInsets(formNode, new Insets(0, 0, 5, 0));
        insets.left = 0;
        return new GridBagConstraints(x, y, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                fill, insets, 0, 0);
    }

    protected JComponent createRendererFor(
            AxxFormModel model,
            AxxFormNode formNode,
            PropertyConstraint pc)
            throws Exception {
        // No registry match falls back to StringRenderer.
        RendererEditorUtil.Item item = (RendererEditorUtil.Item) renderers.get(pc.getType());
        if (item != null) { // renderer matches type exactly?
            renderer = (IFormRenderer) item.cls.newInstance();
        } else { // else use stringrenderer
            renderer = new StringRenderer();
        }

        if (renderer instanceof AxxTableRendererEditor) {
            ((AxxTableRendererEditor) renderer).setRendererConstraints(pc);
            if (item != null) {
                ((AxxTableRendererEditor) renderer).setConfig(item.env);
            }
        } else if (renderer instanceof StringRenderer) {
            ((StringRenderer) renderer).setRendererConstraints(pc);
        }

        // Only registry renderers are asked for a component, with this panel as parent and a null
        // value; a StringRenderer is its own component.
        if (item != null) {
            return renderer.getFormComponent(this, model, formNode, null);
        }
        return (JComponent) renderer;
    }

    protected JComponent createEditorFor(
            AxxFormModel model,
            AxxFormNode formNode,
            PropertyConstraint pc)
            throws Exception {
        // Lookup order: editor registry; then a Hyperlink for complex or table types; then the
        // renderer registry; finally a plain StringRenderer.
        RendererEditorUtil.Item item = (RendererEditorUtil.Item) editors.get(pc.getType());
        // Marks this as an editor so setEnabled can force read-only constraints to disabled.
        editor = true;
        if (item == null) {
            if (pc.isComplex() || pc.isTable()) {
                Hyperlink hyperlink = new Hyperlink();
                String className = pc.getType();
                // Shows the simple class name: "com.x.Order" gives "Order".
                hyperlink.setText(className.substring(className.lastIndexOf('.') + 1));
                hyperlink.setIcon(pc.isTable() ? ResourceService.getInstance().getImage("sw/TableLink.gif") : ResourceService.getInstance().getImage("sw/ComplexLink.gif"));
                renderer = hyperlink;
                return (JComponent) hyperlink;
            }
            item = (RendererEditorUtil.Item) renderers.get(pc.getType());
            if (item == null) { // no renderer for this type either
                StringRenderer r = new StringRenderer();
                renderer = r;
                return r;
            }
        }
        // item may come from either the editor or the renderer registry at this point.
        renderer = (IFormRenderer) item.cls.newInstance();
        if (renderer instanceof AxxTableRendererEditor) {
            ((AxxTableRendererEditor) renderer).setEditorConstraints(pc);
            ((AxxTableRendererEditor) renderer).setConfig(item.env);
        }

        // Only IFormEditor instances get the commit listeners; a renderer found as fallback stays
        // display-only.
        if (renderer instanceof IFormEditor) {
            JComponent c = renderer.getFormComponent(this, model, formNode, null);
            ((IFormEditor) renderer).addActionListener(actionListener);
            c.addFocusListener(focusListener);

            // Sets text field width in columns and pins the minimum size to it so the layout
            // cannot shrink the field below that width.
            int cols = FormUtil.getInt((String) formNode.getProperty("columns"), -1);
            if (c instanceof JTextField && cols != -1) {
                ((JTextField) c).setColumns(cols);
                ((JTextField) c).setMinimumSize(((JTextField) c).getPreferredSize());
            }

            return c;
        }
        return (JComponent) renderer;
    }

    /**
     * Stores the node first, because the commit listeners, isTracked and setEnabled all read it.
     */
    public JComponent getFormComponent(
            Component parent,
            AxxFormModel model,
            AxxFormNode formNode,
            Object value) {

        node = formNode;

        if (!initialized) {
            create((Container) parent, model, formNode);
        }

        // Editors get a new value only when it differs from the one they hold, by reference and by
        // equals; a null always replaces a non-null, so an equal value does not reset an editor
        // mid-edit.
        if (renderer instanceof IFormEditor) {
            Object oldValue = ((IFormEditor) renderer).getCellEditorValue();
            if (oldValue != value
                    && ((value != null && !value.equals(oldValue)) || value == null)) {
                renderer.getFormComponent(parent, model, formNode, value);
            }

            // An AxxValue with a changed constraint is pushed again even when the values are
            // otherwise equal.
            if (value instanceof AxxValue && oldValue instanceof AxxValue) {
                AxxValue v = (AxxValue) value;

                if (v.getConstraint() != null
                        && !v.getConstraint().equals(((AxxValue) oldValue).getConstraint())) {
                    renderer.getFormComponent(parent, model, formNode, value);
                }
            }

            // Targets fire on any reference change, including a new object equal to the old one.
            if (oldValue != value) {
                AxxFormContainer form = FormUtil.getFormContainer(parent);
                if (form != null) {
                    FormUtil.invokeTargets(form, formNode, value);
                }
            }
        } else { // render normally
            // Plain renderers get every value.
            renderer.getFormComponent(parent, model, formNode, value);
        }

        // Goes through the overridden setForeground, so label and value both show the edit colour
        // for edited nodes.
        setForeground(formNode.isEdited() ? GUIConstants.EDIT_COLOR
                : UIManager.getColor("TextField.foreground"));

        // check if a color is set on the column
        String bgColor = (String) formNode.getProperty("bgColor");
        // Only String values can match in changeBgColor; any other value, null too, gets the
        // component's own background back.
        if (bgColor != null && bgColor != "") {
            changeBgColor(bgColor, value);
        }

        // A node with visible="false" keeps the label as it was; otherwise labelHidden="true"
        // hides it and anything else shows it.
        String pcLabel = (String) formNode.getProperty("labelHidden");
        String pcVisible = (String) formNode.getProperty("visible");
        boolean isVisible = (pcVisible == null ? true : Boolean.parseBoolean(pcVisible));
        if (isVisible) {
            boolean labelVisible = (pcLabel == null ? false : Boolean.parseBoolean(pcLabel));
            label.setVisible(!labelVisible);
        }

        // Column sizing waits for the first ancestor resize that gives comp a non-zero preferred
        // height, then sets width to columns times the width of 'm' (20 columns at 8 px gives 160)
        // and removes itself, so it applies once.
        int cols = FormUtil.getInt((String) formNode.getProperty("columns"), -1);
        if (!initialized && cols != -1) {
            addHierarchyBoundsListener(new HierarchyBoundsAdapter() {
                public void ancestorResized(HierarchyEvent e) {
                    int h = Attribute.this.comp.getPreferredSize().height;
                    if (h > 0) {
                        FontMetrics metrics = getFontMetrics(getFont());
                        int w = metrics.charWidth('m');
                        int columnCount = FormUtil.getInt((String) formNode.getProperty("columns"), -1);
                        Attribute.this.comp.setPreferredSize(new Dimension(w * columnCount, h));
                        removeHierarchyBoundsListener(this);
                    }
                }
            });
        }

        initialized = true;
        return this;
    }

    /**
     * Does nothing; edits reach the node through the inner editor's own listeners instead.
     */
    public void addActionListener(ActionListener l) {
    }

    public void removeActionListener(ActionListener l) {
    }

    /**
     * Returns null for display-only renderers.
     */
    public Object getCellEditorValue() {
        if (renderer instanceof IFormEditor) {
            return ((IFormEditor) renderer).getCellEditorValue();
        }
        return null;
    }


    /**
     * Need to override this to set child rendering/editing components to
     * visible as well.
     */
    public void setVisible(boolean visible) {
        // The label is in the parent container, not this panel, so hiding the panel alone would
        // leave it showing.
        super.setVisible(visible);
        if (label != null) {
            label.setVisible(visible);
        }
    }

    /**
     * Need to override this to set child rendering/editing components to
     * enabled as well.
     */
    public void setEnabled(boolean enabled) {
        // Check if we are a read only editor before continuing
        try {
            // A read-only editor stays disabled whatever is requested; any exception from the
            // lookup leaves enabled as passed in.
            if (editor && !node.getPropertyConstraint().isEditable()) {
                enabled = false;
            }
        } catch (Exception e) {
        }
        super.setEnabled(enabled);
        if (label != null) {
            label.setEnabled(enabled);
            String wholeLabel = label.getText().toLowerCase();
            // HTML labels get their colour set explicitly from the system text colours for each
            // state.
            if (wholeLabel.startsWith("<html>")) {
                if (enabled) {
                    label.setForeground(SystemColor.textText);
                } else {
                    label.setForeground(SystemColor.textInactiveText);
                }
            }
        }
        comp.setEnabled(enabled);
    }

    public void setForeground(Color fg) {
        // comp and label are null until create has run.
        super.setForeground(fg);
        if (comp != null) {
            comp.setForeground(fg);
        }

        if (label != null) {
            label.setForeground(fg);
        }
    }

    public void requestFocus() {
        // Focus goes to the value component, not the panel.
        if (comp != null) {
            comp.requestFocus();
        }
    }

    public void cleanUp() {
        // Only renderers implementing ICleanUp get cleaned up.
        if (renderer instanceof ICleanUp) {
            ((ICleanUp) renderer).cleanUp();
        }
    }

    public JComponent getComponent() {
        return comp;
    }


    private boolean isTracked() {
        String track = (String) node.getProperty("track");

        /* Track it unless it is explicitly set to false */
        if ((track == null) || FormUtil.getBoolean(track)) {
            return true;
        }

        return false;
    }
    
    public void setBackground(Color fg) {
        super.setBackground(fg);
        // comp stays null until create has run.
        if (comp != null) {
            // Made opaque so the color shows; changeBgColor gives the plain opacity back.
            comp.setOpaque(true);
            comp.setBackground(fg);
        }
    }

    /**
     * The format is "value=color" pairs joined by ':'. With "OPEN=red:CLOSED=#00ff00", the value "
     * open " gives red. Pairs without exactly one '=' are ignored, and a later matching pair
     * overrides an earlier one. A value that matches no pair gets the plain background back.
     */
    private void changeBgColor(String colorString, Object value) {
        // The plain look is captured on the first call only, before any highlight, so later calls
        // restore the true original.
        if (plainBackground == null) {
            plainBackground = comp.getBackground();
            plainOpaque = comp.isOpaque();
        }
        Color color = null;
        String[] colorTmp = colorString.split(":");

        for (int i = 0; i < colorTmp.length; i++) {

            String[] pair = colorTmp[i].split("=");

            if (pair.length == 2) {
                String attributeValue = pair[0].trim();
                // Lower-cased so names like "RED" find Color's lower-case constants; hex strings
                // decode either way.
                String attributeColor = pair[1].trim().toLowerCase();

                // The value matches case-insensitively after trimming; with several matching pairs
                // the last one wins.
                if (value instanceof String && ((String) value).trim().equalsIgnoreCase(attributeValue)) {
                    color = stringToColor(attributeColor);
                }
            }
        }
        if (color != null) {
            setBackground(color);
        } else {
            setBackground(plainBackground);
            // Opacity is restored too, because setBackground made comp opaque.
            comp.setOpaque(plainOpaque);
        }
    }

    /**
     * Tries Color.decode first, so "#00ff00" or "0x00ff00" gives green; then a public static Color
     * field by name, so "red" gives Color.red; an unknown name returns this panel's current
     * background.
     */
    private Color stringToColor(String value) {
        try {
            return Color.decode(value);
        } catch (NumberFormatException nfe) {
        }

        try {
            Field field = Color.class.getField(value);
            return (Color) field.get(null);
        } catch (Exception ex) {
        }
        return getBackground();
    }
}
