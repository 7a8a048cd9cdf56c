/*
 * Wraps a Group in a collapsible header and adapts it as a form element driven by a form node. The
 * first getFormComponent call reads the node's "expanded" and "lazy" properties, listens for the
 * node's "value" changes to drive expansion and data fetching, and schedules a visibility
 * notification; later calls only update the title. Expansion changes through toggleExpansion
 * notify the form's visibility handlers. cleanUp cancels any pending notification, reports
 * invisibility and then delegates to the group. Constraints, events and the center container all
 * come from the wrapped Group.
 */
package no.dravivio.client.gui.forms.elements;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;

import no.dravivio.client.gui.AxxCollapsibleGroup;
import no.dravivio.client.gui.forms.AxxFormContainer;
import no.dravivio.client.gui.forms.AxxFormModel;
import no.dravivio.client.gui.forms.AxxFormNode;
import no.dravivio.client.gui.forms.DynamicFormUIEvent;
import no.dravivio.client.gui.forms.FormUtil;
import no.dravivio.client.gui.forms.IDynamicFormUI;
import no.dravivio.client.gui.forms.IFormElement;
import no.dravivio.client.gui.forms.ITargetable;
import no.dravivio.common.Logger;

@Deprecated
public class CollapsibleGroup
        extends AxxCollapsibleGroup
        implements IFormElement, ITargetable {

    /**
     * Field initializers run after the super constructor, so getComponent already returns the
     * Group passed to it.
     */
    private Group group = (Group) getComponent();
    /**
     * Set at the end of the first getFormComponent call so that repeated calls do not register the
     * node and header listeners again.
     */
    private boolean initialized;
    /**
     * Pending visibility notification; null when none is scheduled, and reset to null after it
     * fires or in cleanUp.
     */
    private javax.swing.Timer timer;

    public CollapsibleGroup() {
        // Every delegating method below works on this one Group instance.
        super(new Group());
    }

    public Object getConstraints(AxxFormNode node) {
        return group.getConstraints(node);
    }

    /**
     * Setup runs once. The title is refreshed on every call.
     */
    public JComponent getFormComponent(
            Component container,
            final AxxFormModel model,
            final AxxFormNode node,
            Object value) {
        String title = (String) node.getProperty("title");
        if (!initialized) {
            String exp = (String) node.getProperty("expanded");
            final boolean lazy = FormUtil.getBoolean(node.getProperty("lazy"));

            node.addPropertyChangeListener(
                    new PropertyChangeListener() {
                        public void propertyChange(PropertyChangeEvent e) {
                            // Data is fetched only when the boolean value actually changes the
                            // state, and before expanding. Non-Boolean values are logged and
                            // ignored.
                            if (e.getPropertyName().equals("value")) {
                                try {
                                    Boolean value = (Boolean) e.getNewValue();
                                    if (value == null) {
                                        return;
                                    }
                                    // Example: with the header collapsed, a value of true fetches
                                    // and then expands; a second true finds the state already
                                    // matching, so it skips the fetch and only re-applies
                                    // setExpanded.
                                    if (header.isExpanded() != value.booleanValue()) {
                                        group.fetchData(node, container);
                                    }
                                    setExpanded(value);

                                } catch (ClassCastException ex) {
                                    Logger.getLogger().error("Unable to set expansion state", ex);
                                }
                            }
                        }
                    }
            );
            // A missing "expanded" still notifies handlers as visible. An explicit false sends no
            // notification.
            if (exp != null) {
                boolean expanded = FormUtil.getBoolean(exp);
                // setExpanded is called directly rather than through toggleExpansion, so handlers
                // hear nothing from this call; any visible notification comes only from the timer.
                setExpanded(expanded);
                if (expanded) {
                    fireElementWillBecomeVisible();
                }
            } else {
                fireElementWillBecomeVisible();
            }

            if (lazy) {
                // Lazy groups fetch again on every header action.
                header.addActionListener(
                        new ActionListener() {
                            public void actionPerformed(ActionEvent e) {
                                // The expansion state is not checked before fetching.
                                group.fetchData(node, container);
                            }
                        }
                );
            }
            // Set only after all listeners are added, so every later call goes straight to the
            // title update.
            initialized = true;
        }

        header.setText(title);
        return this;
    }

    public void handleEvent(AxxFormNode source, Object data) {
        // Events go straight to the wrapped Group; the header takes no part.
        group.handleEvent(source, data);
    }

    public Container getCenter() {
        // Form children are placed in the Group, not in the header.
        return group;
    }

    /**
     * Handlers run after the toggle, so isExpanded reflects the new state.
     */
    protected void toggleExpansion() {
        super.toggleExpansion();
        AxxFormContainer form = FormUtil.getFormContainer(this);
        IDynamicFormUI[] handler = FormUtil.getVisibilityHandlers(form, this);
        // One event object is shared by every handler notified for this toggle.
        DynamicFormUIEvent e = new DynamicFormUIEvent(this);
        if (isExpanded()) {
            for (int i = 0; i < handler.length; i++) {
                handler[i].elementWillBecomeVisible(e);
            }
        } else {
            for (int i = 0; i < handler.length; i++) {
                handler[i].elementWillBecomeInvisible(e);
            }
        }
    }

    /**
     * Calls within 200 ms restart the timer, so handlers are notified once. The Swing timer
     * repeats, so it keeps retrying every 200 ms until a form container is found.
     */
    private void fireElementWillBecomeVisible() {
        if (timer == null) {
            // Created lazily, so at most one notification timer exists at a time.
            timer = new javax.swing.Timer(200, new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    AxxFormContainer form = FormUtil.getFormContainer(CollapsibleGroup.this);
                    DynamicFormUIEvent event = new DynamicFormUIEvent(CollapsibleGroup.this);
                    if (form != null) {
                        IDynamicFormUI[] handler = FormUtil.getVisibilityHandlers(form, CollapsibleGroup.this);
                        for (int i = 0; i < handler.length; i++) {
                            handler[i].elementWillBecomeVisible(event);
                        }
                        // Stopping and clearing here lets the next call build a fresh timer; a
                        // null form leaves the timer running for another try.
                        timer.stop();
                        timer = null;
                    }
                }
            });
        }
        // On a new timer stop does nothing; on a running one it restarts the 200 ms delay.
        timer.stop();
        timer.start();
    }

    /**
     * Handlers are told of invisibility before the group cleans up.
     */
    public void cleanUp() {
        // Stopping the pending timer first keeps a late visible notification from following the
        // invisible one sent below.
        if (timer != null) {
            timer.stop();
            timer = null;
        }
        AxxFormContainer form = FormUtil.getFormContainer(this);
        // Without a form container no handlers can be looked up, so only the group cleanup runs.
        if (form != null) {
            DynamicFormUIEvent event = new DynamicFormUIEvent(this);
            IDynamicFormUI[] handler = FormUtil.getVisibilityHandlers(form, this);
            for (int i = 0; i < handler.length; i++) {
                handler[i].elementWillBecomeInvisible(event);
            }
        }
        group.cleanUp();
    }

}
