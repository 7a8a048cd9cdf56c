/*
 * Builds a Swing panel from the tree of AxxFormNode objects in an AxxFormModel and keeps that
 * panel in step with the model. setModel registers a model listener, builds the component tree
 * through createComponent, then registers a business rule listener. createComponent creates an
 * IFormElement per node tag, applies the enabled and visible properties, recurses into the
 * children and adds each component to its parent's container. Three maps link nodes to elements,
 * nodes to components and components to elements, and removeForm clears them. An optional
 * IFormHandler named by the root node is installed after the form is added and uninstalled before
 * it is removed.
 */
package no.dravivio.client.gui.forms;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import no.dravivio.client.appl.formviewer.FormViewerConstants;
import no.dravivio.client.gui.ApplicationContext;
import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.client.gui.forms.elements.SwingProxy;
import no.dravivio.client.gui.forms.elements.UnknownElement;
import no.dravivio.client.gui.plaf.basic.BasicFormUI;
import no.dravivio.client.macro.AxxMacro;
import no.dravivio.client.util.MgtUtil;
import no.dravivio.common.HashMapper;
import no.dravivio.common.ICleanUp;
import no.dravivio.common.Logger;
import no.dravivio.common.as.ApplicationRunner;
import no.dravivio.common.feature.Feature;
import no.dravivio.common.lang.TranslationManager;
import no.dravivio.common.msg.ApplicationException;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.rule.event.AccessibilityStateChangeEvent;
import no.dravivio.mgt.rule.event.AttributeEditedStateChangeEvent;
import no.dravivio.mgt.rule.event.AttributeStateChangeEvent;
import no.dravivio.mgt.rule.event.AttributeVisibilityChangeEvent;

/** The main (central) area component in AxxForm */
public class AxxFormContainer extends JPanel implements FormViewerConstants {
    /**
     * Static cache of tag name to element class name, loaded on first use from
     * FormUtil.getComponents and shared by all containers.
     */
    private static Map<String, String> ELEMENTS;
    /**
     * Cell x=1, y=2, spanning 4 columns and 1 row, weight 1.0 in both directions, filling both
     * ways; the form and the busy panel share this cell, so the busy panel overlays the form.
     */
    private GridBagConstraints CENTER_CONSTRAINTS = new GridBagConstraints(1, 2, 4, 1, 1.0,
            1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(
                    0, 0, 0, 0), 0, 0);

    private AxxFormModel model;
    protected JComponent center;
    /**
     * Node to IFormElement; getNode relies on its reverse lookup through getKey.
     */
    private HashMapper elements = new HashMapper();
    /**
     * Node to its created component; createComponent also reads it to find the parent's container,
     * so a parent must be stored before its children are built.
     */
    private HashMap<AxxFormNode, JComponent> comps = new HashMap<AxxFormNode, JComponent>();
    /**
     * Component to the element that produced it; filled in createComponent and cleared in
     * removeForm.
     */
    private HashMap<JComponent, IFormElement> compElements = new HashMap<JComponent, IFormElement>();

    private BusyPanel busyPanel;

    private IFormHandler handler;
    private ApplicationContext appContext;

    /**
     * Applies node property changes to the node's component, using getFormComponent with the
     * node's current value to obtain the component.
     */
    private AxxFormModelListener modelListener = new AxxFormModelAdapter() {
        public void nodePropertyChanged(PropertyChangeEvent e) {
            // Deferred to the event dispatch thread, because the change event may be fired from
            // another thread and Swing components must be updated on that thread.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    try {
                        AxxFormNode node = (AxxFormNode) e.getSource();
                        IFormElement element = getElement(node);
                        Object value = node.getValue();
                        String name = e.getPropertyName();

                        // Nodes with no registered element are ignored: unknown tags, and nodes
                        // skipped because of their feature.
                        if (element != null) {
                            // Both the enabled and the authorized property map onto the
                            // component's enabled state.
                            if (name.equals(AxxFormConstants.ATTR_ENABLED) || 
                            		name.equals(AxxFormConstants.AUTHORIZED)) {
								element
										.getFormComponent(
												AxxFormContainer.this, model,
												node, value).setEnabled(
												FormUtil.getBoolean(e
														.getNewValue()));
                            } else
                            if (name.equals(AxxFormConstants.ATTR_VISIBLE)) {
                                element.getFormComponent(AxxFormContainer.this,
                                        model, node, value).setVisible(
                                        FormUtil.getBoolean(e.getNewValue()));
                                
                            } else
                            if (name.equals(AxxFormConstants.ATTR_NA)) {
								// A true N/A flag disables the component and passes null as its
								// value, so it shows no value; a false flag re-enables it with the
								// node's value.
								boolean enabled = !FormUtil.getBoolean(e
										.getNewValue());

								element
										.getFormComponent(
												AxxFormContainer.this, model,
												node,
												enabled ? value : null)
										.setEnabled(enabled);
                            } else {
                            	// Any other property only refreshes the component with the current
                            	// value; an edited node also triggers rule evaluation, which may
                            	// fire events into ruleListener.
                            	element.getFormComponent(AxxFormContainer.this, model, node, value);

                            	if (node.isEdited()) {
                            		model.evaluateRules();
                            	}
                            }
                        }
                        
                    	
                    } catch (Exception ex) {
                        Logger.getLogger()
                                .error("Failed handling property change event",
                                        ex);
                    }
                }
            });
        }
    };

    /**
     * Handles business rule events whose source is a String context or a MOID and whose property
     * name is an attribute id; every node matching both is updated.
     */
    private PropertyChangeListener ruleListener = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent e) {
            Object context = e.getSource();
            String id = e.getPropertyName();
            Object value = e.getNewValue();
            AxxFormNode[] nodes = null;

            if (context instanceof String) {
                nodes = model.getNodes((String) context, id);
            } else {
                nodes = model.getNodes((MOID) context, id);
            }

            if (e instanceof AttributeVisibilityChangeEvent) {
                boolean visible = ((Boolean) value).booleanValue();

                for (int i = 0; i < nodes.length; i++) {
                    Component comp = getComponent(nodes[i]);

                    if (comp != null) {
                        // Components implementing IFormElementVisibilityChange handle their own
                        // visibility instead of a plain setVisible.
                        if (comp instanceof IFormElementVisibilityChange) {
                            ((IFormElementVisibilityChange) comp).setVisible(comp, visible);
                        } else {
                            comp.setVisible(visible);
                        }
                    }
                }
            } else if (e instanceof AttributeStateChangeEvent) {
                boolean enable = ((Boolean) value).booleanValue();
                
                for (int i = 0; i < nodes.length; i++) {
                    Component component = getComponent(nodes[i]);

                    if (component != null) {
                        component.setEnabled(enable);
                    }
                }
            } else if (e instanceof AccessibilityStateChangeEvent) {
                // Value 0 hides the components; any other value shows them and enables them only
                // when bit 2 is set, so 1 gives visible and disabled, 2 or 3 gives visible and
                // enabled.
                int iVal = ((Integer) value).intValue();
                
                // 0 hides the components
                if (iVal == 0) {
                    for (int i = 0; i < nodes.length; i++) {
                        Component component = getComponent(nodes[i]);

                        if (component != null) {
                            component.setVisible(false);
                        }
                    }
                } else {
                    boolean enable = true;

                    // Bit 2 decides whether the components are enabled
                    if ((iVal & 2) == 0) {
                        enable = false;
                    }
                    
                    for (int i = 0; i < nodes.length; i++) {
                        Component component = getComponent(nodes[i]);

                        if (component != null) {
                            component.setVisible(true);
                            component.setEnabled(enable);
                        }
                    }
                }
            } else if (e instanceof AttributeEditedStateChangeEvent) {
                // Only the nodes' edited flags change here; no component is touched.
                boolean edited = ((Boolean) value).booleanValue();

                for (int i = 0; i < nodes.length; i++) {
                    nodes[i].setEdited(edited);
                }
            }
        }
    };

    public AxxFormContainer() {
        // GridBagLayout is required for CENTER_CONSTRAINTS to place the form.
        super(new GridBagLayout());

        setOpaque(false);
        setUI(new BasicFormUI());
        setFocusable(true);
    }

    public void setModel(AxxFormModel model) {
        setModel(model, true);
    }

    /**
     * The listener is removed from the previous model before the swap so its events stop reaching
     * this container; the rule listener is added only after the components exist.
     */
    public void setModel(AxxFormModel model, boolean createUI) {
        if (this.model != null) {
            this.model.removeModelListener(this.modelListener);
        }

        this.model = model;
        model.addModelListener(this.modelListener);

        // With createUI false the existing components stay as they are and only the model
        // reference and listeners change.
        if (createUI) {
            removeForm();
            setFormComponent(createForm());
        }

        model.addBusinessRuleListener(this.ruleListener);
    }

    public AxxFormModel getModel() {
        return this.model;
    }

    public void removeForm() {
    	// The handler is uninstalled first, while the form is still present, before elements are
    	// cleaned up and the maps cleared.
    	removeHandler();
    	
        Iterator iter = this.elements.values().iterator();

        while (iter.hasNext()) {
            Object element = iter.next();

            if (element instanceof ICleanUp) {
                ((ICleanUp) element).cleanUp();
            }
        }

        this.comps.clear();
        this.elements.clear();
        this.compElements.clear();

        if (this.center != null) {
            this.remove(this.center);
        }
        
        this.center = null;
    }

    /**
     * Requires a model to be set; builds the whole tree from the root node.
     */
    public JComponent createForm() {
        return createComponent(model.getRoot());
    }

    public void setFormComponent(JComponent form) {
        center = form;

        add(form, CENTER_CONSTRAINTS);
        revalidate();
        repaint();
        // The handler is installed last, so it sees a fully built and attached form.
        installHandler();
    }

    /**
     * Returns null when the node's feature hides it; in that case none of its children are built.
     */
    public JComponent createComponent(AxxFormNode node) {
        JComponent comp = null;
        MOID moid = node.getMOID();

        String pimAwareKey = ApplicationRunner.getCurrentProfile().getProperty(AxxFormConstants.PIM_AWARE_PROPKEY, "false");
        // The property defaults to "false", so the not-in-PIM decoration runs only when the
        // current profile enables it.
        boolean pimAware = Boolean.parseBoolean(pimAwareKey);
        
        String featureKey = (String) node.getProperty(AxxFormConstants.ATTR_FEATURE);
        Feature feature = (featureKey == null) ? null : MgtUtil.getInstance().getMgtService().getFeature(moid, featureKey);

        // Don't show form component if there is a feature that is authorized but not enabled
        if ((feature == null) || feature.isEnabled() || !feature.isAuthorized()) {
            if (ELEMENTS == null) {
                ELEMENTS = FormUtil.getComponents();
            }
            String tag = node.getTag();
            String element = ELEMENTS.get(tag);
            Object c = null;
            AxxFormNode parent = node.getParent();

            // Only nodes with a MOID go through the PIM check; a removed node is hidden, and so is
            // its parent when the node is that parent's only child.
            if (moid != null) {
            	String eqtype = MgtUtil.getInstance().getMgtService().getEquipmentType(moid.getResourceId());
            	
            	if (pimAware) {
                	AxxFormContainerPIMValidatorHelper.decorateNodesProbablyNotInPIM(eqtype, node, model);
            	}
            	
            	if (AxxFormContainerPIMValidatorHelper.isRemoved(eqtype, node, model)) {
                	node.setProperty(AxxFormConstants.ATTR_VISIBLE, "false");
            		if (node.getParent().getChildrenCount() == 1) {
                    	node.getParent().setProperty(AxxFormConstants.ATTR_VISIBLE, "false");
                    }
            	}
            }

            // A "swing." tag without its own mapping falls back to SwingProxy.
            if ((element == null) && tag.startsWith("swing.")) {
                element = SwingProxy.class.getName();
            }

            if (element != null) {
                try {
                    // The element class needs a public no-argument constructor; for the root node
                    // getComponent(parent) has no parent to look up and gives no container.
                    IFormElement e = (IFormElement) Class.forName(element)
                            .newInstance();
                    Container container = (Container) getComponent(parent);

                    comp = e.getFormComponent(container, model, node, node
                            .getValue());
                    compElements.put(comp, e);

                    String tmp = (String) node.getProperty(AxxFormConstants.ATTR_ENABLED);

                    if (tmp != null) {
                        // A value containing '(' is run as a script call through the model's
                        // AxxMacro and must return a Boolean; anything else, such as "true", is
                        // read with FormUtil.getBoolean.
                        if (tmp.indexOf('(') != -1) {
                            AxxMacro macro = this.model.getScript();
                            
                            macro.setApplicationContext(appContext);
                            
                            Object result = macro.call(tmp);

                            if (result instanceof Boolean) {
                                comp.setEnabled(((Boolean) result)
                                        .booleanValue());
                            } else {
                                Logger.getLogger().error(
                                        "Unable to change enabled state for form element '"
                                        + node.getTag()
                                        + "': " + "script return type was not of boolean type");
                            }
                        } else {
                            comp.setEnabled(FormUtil.getBoolean(tmp));
                        }
                    }

                    tmp = (String) node.getProperty(AxxFormConstants.ATTR_VISIBLE);
                    // Visibility changes only when the property is present and false; a missing
                    // property leaves the component's default.
                    if ((tmp != null) && !FormUtil.getBoolean(tmp)) {
                        comp.setVisible(false);
                    }
                    
                    // An unauthorized feature disables the component whatever the enabled property
                    // said.
                    if ((feature != null) && !feature.isAuthorized()) {
                        comp.setEnabled(false);
                    }
                    
                    c = e.getConstraints(node);
                    this.elements.put(node, e);
                } catch (Throwable t) {
                    // Any failure, including an unknown class name or a class that is not an
                    // IFormElement, is rethrown with the class name in the message.
                    throw new ApplicationException(
                            "Unable to create form element: " + element, t);
                }
            } else {
                // Unmapped tags get an UnknownElement placed at the node's grid rectangle; it is
                // not registered in the elements map, so getElement returns null for that node.
                Rectangle r = FormUtil.getGrid(node);
                UnknownElement label = new UnknownElement();

                c = new GridBagConstraints(r.x, r.y, r.width, r.height, 1.0,
                        1.0, GridBagConstraints.WEST,
                        GridBagConstraints.BOTH, FormUtil.getInsets(node,
                                null), 0, 0);
                comp = label;
            }

            // Stored before recursing so each child finds this component as its container.
            this.comps.put(node, comp);

            if (node.hasChildren()) {
                int num = node.getChildrenCount();

                for (int i = 0; i < num; i++) {
                    createComponent(node.getChild(i));
                }
            }

            // A component is added to its parent only after its own children are built; a
            // JScrollPane parent takes it as the viewport view instead. The root has no parent and
            // is added by setFormComponent.
            if ((parent != null) && (comp != null)) {
                Container container = (Container) getComponent(parent);

                if (container instanceof JScrollPane) {
                    ((JScrollPane) container).setViewportView(comp);
                } else {
                    container.add(comp, c);
                }
            }
        }
        
        return comp;
    }

    /**
     * Always set this method so that updateUI doesn't reset the UI to default
     */
    public void setUI(BasicFormUI ui) {
        super.setUI(ui);
    }

    public void updateUI() {
        // IMPORTANT: Can be called before constructor is invoked
        if (this.ui != null) {
            super.setUI(this.ui);
        } else {
            super.updateUI();
        }
    }

    public IFormElement getElement(AxxFormNode node) {
        return (IFormElement) this.elements.get(node);
    }

    public AxxFormNode getNode(IFormElement element) {
        return (AxxFormNode) this.elements.getKey(element);
    }
    
    public IFormElement getElement(Component comp) {
    	return compElements.get(comp);
    }

    public Component getComponent(AxxFormNode node) {
       return this.comps.get(node);
    }
    
    public Collection<JComponent> getFormComponents() {
    	return comps.values();
    }

    /**
     * Follows the viewport width but not its height.
     */
    public boolean getScrollableTracksViewportHeight() {
        return false;
    }

    public boolean getScrollableTracksViewportWidth() {
        return true;
    }

    public Dimension getPreferredScrollableViewportSize() {
        return getPreferredSize();
    }

    public int getScrollableBlockIncrement(Rectangle visibleRect,
            int orientation, int direction) {
        // Both increments are a fixed 10 pixels, whatever the orientation or direction.
        return 10;
    }

    public int getScrollableUnitIncrement(Rectangle visibleRect,
            int orientation, int direction) {
        return 10;
    }

    public void setEnabled(boolean enabled) {
        // Disabling puts the busy panel at index 0, on top of the form in the same cell; repeated
        // calls do not duplicate it, because adding a component that is already a child first
        // removes it.
        if (!enabled) {
            if (busyPanel == null) {
                this.busyPanel = new BusyPanel();
            }

            add(this.busyPanel, CENTER_CONSTRAINTS, 0);
            repaint();
        } else if (this.busyPanel != null) {
            remove(this.busyPanel);
        }

        super.setEnabled(enabled);
    }

    private class BusyPanel extends JComponent {
        public BusyPanel() {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            // The empty mouse listener makes the panel the target of mouse events, so clicks stop
            // at it instead of reaching the form below.
            addMouseListener(new MouseAdapter() {
            });
        }
    }

    private void installHandler() {
        // The handler class comes from the root node's "handler" property; the application context
        // comes from the enclosing DesktopWindow, falling back to this container's own context.
        String hdl = (String) model.getRoot().getProperty(AxxFormConstants.ATTR_HANDLER);
        DesktopWindow dw = DesktopWindow.getDesktopWindow(this);
        ApplicationContext dwAppContext = (dw != null) ? dw.getApplicationContext() : null;

        if (hdl != null) {
            try {
                if (dwAppContext == null) {
                    dwAppContext = this.appContext;
                }

                handler = (IFormHandler)Class.forName(hdl).newInstance();

                handler.installHandler(dwAppContext, this);
            } catch (Throwable t) {
            	// A failure is shown in a dialog when a context is available and is logged in
            	// every case.
            	String msg = TranslationManager.getInstance().getFormattedString("$FormViewer.INSTALL_HANDLER_FAILED", new Object[] { hdl });
            	if (dwAppContext != null) {
            		dwAppContext.showExceptionDialog(msg, t);
            	}
                Logger.getLogger().error(msg, t);
            }
        }
    }

    private void removeHandler() {
        DesktopWindow dw = DesktopWindow.getDesktopWindow(this);
        ApplicationContext dwAppContext = (dw != null) ? dw.getApplicationContext() : null;

        try {
	        if (dwAppContext == null) {
	            dwAppContext = this.appContext;
	        }

	        if (handler != null) {
	            handler.uninstallHandler(dwAppContext, this);
	        }
	        
			// Cleared only when uninstalling succeeds; after a failure the handler reference stays
			// set.
			handler = null;
        } catch (Throwable t) {
        	String msg = TranslationManager.getInstance().getFormattedString("$FormViewer.UNINSTALL_HANDLER_FAILED", new Object[] { handler.getClass().getName() });
        	if (dwAppContext != null) {
        		dwAppContext.showExceptionDialog(msg, t);
        	}
            Logger.getLogger().error(msg, t);
        }
    }

    public ApplicationContext getApplicationContext() {
        return appContext;
    }

    public void setApplicationContext(ApplicationContext appContext) {
        this.appContext = appContext;
    }

    /**
     * Removes every component and map entry below the element's node but keeps the node's own
     * element and component.
     */
    public void removeAll(IFormElement element) {
        AxxFormNode node = (AxxFormNode) this.elements.getKey(element);
        Container comp = this.comps.get(node);

        cleanUpElements(node);
        comp.removeAll();
        comp.repaint();
    }

    private void cleanUpElements(AxxFormNode parent) {
        // Depth-first walk: each child is cleaned up and removed from both maps before its own
        // children are visited.
        AxxFormNode[] children = parent.getChildren();

        for (int i = 0; i < children.length; i++) {
            IFormElement element = getElement(children[i]);

            if (element instanceof ICleanUp) {
                ((ICleanUp) element).cleanUp();
            }

            this.elements.remove(children[i]);
            this.comps.remove(children[i]);

            cleanUpElements(children[i]);
        }
    }

    /**
     * The current form component; null before a form is set and after removeForm.
     */
    public Container getContentPane() {
        return center;
    }
}
