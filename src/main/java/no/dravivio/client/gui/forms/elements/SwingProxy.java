/*
 * Creates a Swing component by reflection from a form node's tag and configures it by mapping each
 * remaining node property onto a setter of the same name. The string value is converted to the
 * setter's parameter type before the call. The component is created once per proxy and cached,
 * while properties are reapplied on every call. getConstraints turns the node's grid, weights,
 * anchor, fill and insets into GridBagConstraints.
 */
package no.dravivio.client.gui.forms.elements;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JComponent;

import no.dravivio.client.gui.forms.AxxFormModel;
import no.dravivio.client.gui.forms.AxxFormNode;
import no.dravivio.client.gui.forms.FormUtil;
import no.dravivio.client.gui.forms.IFormElement;
import no.dravivio.common.Logger;
import no.dravivio.common.resource.ResourceService;

/**
 * Form element that will treat the node tag as the name of
 * a valid Swing Component. Anything up to the first '.' of the
 * tag is removed, then "javax.swing." is prepended to it,
 * otherwise "no.dravivio.client.gui.", then "com.ericsson.client.gui."
 * and finally the tag will be used as is.
 * <p/>
 * The node properties, except the layout ones, are applied through
 * matching setter methods on the component.
 */
public class SwingProxy implements IFormElement {
    /**
     * Cached component; null until the first getFormComponent call.
     */
    private JComponent comp;

    public JComponent getFormComponent(Component container, AxxFormModel model, AxxFormNode node, Object value) {
        if (comp == null) {
            String tag = node.getTag();
            // Tried in order; the empty prefix means the stripped tag is used as is.
            String[] prefixes = {"javax.swing.", "no.dravivio.client.gui.", "com.ericsson.client.gui.", ""};

            // Drops everything up to and including the first '.', so "x.JButton" becomes
            // "JButton"; with no '.' indexOf gives -1 and the tag is unchanged.
            tag = tag.substring(tag.indexOf('.') + 1);

            for (String prefix : prefixes) {
                try {
                    String tmp = prefix + tag;
                    Class c = Class.forName(tmp);

                    // The node's tag is rewritten to the fully qualified class name that was
                    // found.
                    node.setTag(tmp);

                    // Needs a public no-argument constructor and a JComponent subclass; any other
                    // failure is handled by the generic catch below.
                    comp = (JComponent) c.newInstance();
                    comp.setOpaque(false);
                    break;
                } catch (ClassNotFoundException e1) {
                    // Not found under this prefix, so the next one is tried.
                    continue;
                } catch (Exception e) {
                    Logger.getLogger().error("Unable to create swing proxy form element", e);
                    // Instantiation or cast failures log and fall back to a StringRenderer without
                    // trying the remaining prefixes.
                    comp = new StringRenderer();
                    break;
                }
            }
            // Reached only when every prefix raised ClassNotFoundException.
            if (comp == null) {
                Logger.getLogger().error("Unable to create swing proxy form element '" + tag + "'");
                comp = new StringRenderer();
            }
        }

        Map properties = node.getProperties();
        for (Iterator<String> i = properties.keySet().iterator(); i.hasNext();) {
            String name = i.next();
            String method = "";

            // These keys are skipped and never passed to a setter.
            if (name.equals("id") || name.equals("x") || name.equals("y") ||
                    name.equals("weight") || name.equals("width") || name.equals("height") ||
                    name.equals("anchor") || name.equals("moid") || name.equals("insets") ||
                    name.equals("featureid") || name.equals("fill") || name.equals("userData"))
                continue;
            
            try {
                // For example "toolTipText" becomes "setToolTipText"; an empty name or a
                // non-String value throws, which is caught and logged without stopping the loop.
                method = "set" + Character.toTitleCase(name.charAt(0)) + name.substring(1);
                invoke(method, (String) properties.get(name));
            } catch (Exception e) {
                Logger.getLogger().error("Unable to call method '" + method + "(" + value + ")' on Swing proxy form element '" + node.getTag() + "'", e);
            }
        }

        return comp;
    }


    /**
     * Scans every public method with this name and tries each of its parameter types as a
     * one-argument overload, converting the string to that type; the first call that succeeds ends
     * the search.
     */
    private void invoke(String name, String value) throws Exception {
        Method methods[] = comp.getClass().getMethods();

        for (Method method : methods) {
            if (method.getName().equals(name)) {
                Class types[] = method.getParameterTypes();
                Object val = null;

                for (int i = 0; i < types.length; i++) {
                    try {
                        if (types[i].getName().equals("boolean")) {
                            types[i] = Boolean.TYPE;
                            // Any string other than "true", ignoring case, becomes false, so this
                            // conversion never fails.
                            val = new Boolean(value).booleanValue();
                        } else if (types[i].getName().equals("char") && value.length() == 1) {
                            types[i] = Character.TYPE;
                            val = new Character(value.charAt(0)).charValue();
                        } else if (types[i].getName().equals("int")) {
                            types[i] = Integer.TYPE;
                            // A non-numeric value throws NumberFormatException, which moves on to
                            // the next type.
                            val = new Integer(value).intValue();
                        } else if (types[i].getName().equals("float")) {
                            types[i] = Float.TYPE;
                            val = new Float(value).floatValue();
                        } else if (types[i].getName().equals("javax.swing.Icon")) {
                            // Icon parameters are loaded through the resource service by name.
                            val = ResourceService.getInstance().getImage(value);
                        } else {
                            // Any other type needs a public constructor taking a String, which
                            // String itself has.
                            Constructor c = types[i].getConstructor(new Class[]{String.class});
                            val = c.newInstance(new Object[]{value});
                        }

                        comp.getClass().getMethod(name, new Class[]{types[i]}).invoke(comp, new Object[]{val});

                        // All went well
                        return;
                    } catch (Exception e) {
                        // Try next datatype
                    }
                }
            }
        }

        // Reached when no overload accepted the value; it logs instead of throwing, so the
        // caller's catch is not reached.
        Logger.getLogger().error("Unable to convert String to datatype required by " + name);
    }

    /**
     * Builds grid-bag constraints with defaults of zero weights, NORTHWEST anchor and no fill, and
     * zero internal padding.
     */
    public Object getConstraints(AxxFormNode node) {
        Rectangle r = FormUtil.getGrid(node);
        Point2D.Double w = FormUtil.getWeights(node, new Point2D.Double(0.0, 0.0));
        int anchor = FormUtil.getAnchor(node, GridBagConstraints.NORTHWEST);
        int fill = FormUtil.getFill(node, GridBagConstraints.NONE);

        return new GridBagConstraints(r.x, r.y, r.width, r.height, w.x, w.y, anchor, fill, FormUtil.getInsets(node, null), 0, 0);
    }
}
