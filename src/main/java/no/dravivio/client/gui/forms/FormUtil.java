/*
 * Static helpers that turn form-node string properties into GridBag layout values and resolve
 * links between form nodes, their rendered elements and Swing components. getConfig builds
 * tag-to-class-name maps by SAX-parsing a base FormElements.xml and then an optional
 * system-specific one into the same map, so later entries replace earlier ones. Layout parsers
 * read comma-separated or keyword properties and fall back to a caller default. Target helpers
 * split the comma-separated "target" property into node ids and resolve them through the model and
 * form container. The visibility-handler search walks the component tree recursively.
 */
package no.dravivio.client.gui.forms;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;

import no.dravivio.client.appl.formviewer.FormViewerConstants;
import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.client.util.MgtUtil;
import no.dravivio.common.Env;
import no.dravivio.common.Logger;
import no.dravivio.common.ResourceRepository;
import no.dravivio.common.lang.TranslationManager;
import no.dravivio.common.xml.AxxXmlReaderErrorHandler;
import no.dravivio.mgt.MOID;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

public class FormUtil implements FormViewerConstants
{
    /**
     * Maps each item tag to the class name in its "class" attribute, keeping only AxxFormNode
     * subtypes.
     */
    public static Map<String,String> getNodes()
    {
        return getConfig("class", AxxFormNode.class);
    }

    /**
     * Maps each item tag to the class name in its "component" attribute, keeping only
     * IFormRenderer implementations.
     */
    public static Map<String,String> getComponents()
    {
        return getConfig("component", IFormRenderer.class);
    }

    /**
     * Each item element contributes one entry: the key is its "tag" attribute and the value is the
     * class name in the attribute named by attr. Items whose class cannot be loaded or does not
     * fit iface are logged and skipped. A failure while reading the base file is logged and ends
     * the load, returning whatever entries were already collected, without reading the
     * system-specific file.
     */
    private static Map<String,String> getConfig(final String attr, final Class iface)
    {
        final Map<String,String> map = new HashMap<>();

        try
        {
            XMLReader reader = XMLReaderFactory.createXMLReader();
            // do not resolve external entities
            try
            {
                reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            }
            catch (Throwable t)
            {
                // feature not supported by this parser
            }
            // One handler serves both parses and writes into the same HashMap, so a tag repeated
            // in the system-specific file replaces the base entry.
            reader.setContentHandler
            (
                new DefaultHandler()
                {
                    @Override
                    public void startElement(String uri, String localName, String tag, Attributes attributes) throws SAXException
                    {
                        if (tag.equals("item"))
                        {
                            try
                            {
                                String eTag = attributes.getValue("tag");
                                String data = attributes.getValue(attr);
                                // A missing attribute passes null here and throws. The catch below
                                // logs it and drops only this item, so parsing continues.
                                Class  cls = Class.forName(data);

                                if (iface.isAssignableFrom(cls))
                                {
                                    map.put(eTag, data);
                                }
                                else
                                {
                                    Logger.getLogger().error("Element " + eTag + " is not of type " + data);
                                }
                            }
                            catch (Throwable t)
                            {
                                Logger.getLogger().error("Unable to add element " + tag, t);
                            }
                        }
                    }
                }
            );

            // The root must end with a separator, because the file name is appended directly.
            String rootDir = Env.getInstance().getString("FormUtil.FormElementsRoot");
            if (rootDir == null)
                rootDir = "../res/config/";
            
            String filename = rootDir + "FormElements.xml";

            reader.setErrorHandler(new AxxXmlReaderErrorHandler(filename));

            InputStream is = ResourceRepository.getInstance().getResourceInputStream(filename);
            try
            {
                reader.parse(new InputSource(is));
            }
            finally
            {
                if (is != null)
                    is.close();
            }

            try
            {
                // The optional override lives in a subdirectory named by the system id. Any
                // failure reading it is ignored, so the base entries are still returned.
                String product = MgtUtil.getSystemId();
                String file = rootDir + product + "/FormElements.xml";
                is = ResourceRepository.getInstance().getResourceInputStream(file);
                try
                {
                    reader.parse(new InputSource(is));
                }
                finally
                {
                    if (is != null)
                        is.close();
                }
            }
            catch (Throwable t)
            {
                // skip
            }
        }
        catch (Throwable t)
        {
            Logger.getLogger().error("Unable to read form elements", t);
        }

        return map;
    }


    /**
     * Parses "weight" as "wx,wy". For example, "0.5,1" gives (0.5, 1.0), and a single value "2"
     * gives (2.0, 0.0). A missing property returns def, or (0, 0) when def is null. A bad number
     * or more than two parts throws to the caller.
     */
    public static Point2D.Double getWeights(AxxFormNode node, Point2D.Double def)
    {
        String value = (String)node.getProperty("weight");
        double[] weights = new double[2];

        if (value != null)
        {
            String[] set = value.split(",");
            for (int i = 0; i < set.length; i++)
            {
                if (set[i] != null)
                {
                    weights[i] = Double.parseDouble(set[i]);
                }
            }
        }
        else if (def != null)
            return def;

        return new Point2D.Double(weights[0], weights[1]);
    }

    /**
     * Any null or unparseable value falls back to def. For example, getInt("abc", 1) returns 1.
     */
    public static int getInt(String value, int def)
    {
        if (value != null)
        {
            try
            {
                return Integer.parseInt(value);
            }
            catch (Throwable t)
            {
                // skip
            }
        }
        return def;
    }

    /**
     * The result has one slot per comma part, and every part is parsed into its slot. For example,
     * "3,4" with def {1,1,1} gives {3,4}. Any parse failure, such as "3,,4", returns def
     * unchanged.
     */
    public static int[] getInts(String value, int[] def)
    {
        if (value != null)
        {
            try
            {
                String[] set = value.split(",");
                int[] ints = new int[set.length];
                int len = Math.min(ints.length, def.length);
                for (int i = 0; i < len; i++)
                {
                    ints[i] = def[i];
                }

                for (int i = 0; i < set.length; i++)
                {
                    if (set[i] != null)
                    {
                        ints[i] = Integer.parseInt(set[i]);
                    }
                }
                return ints;
            }
            catch (Throwable t)
            {
                // skip
            }
        }
        return def;
    }

    /**
     * Reads "top,left,bottom,right", and missing trailing parts keep 0,0,10,10. For example, "5,5"
     * gives Insets(5,5,10,10). A null or empty property returns def, or those defaults when def is
     * null. A non-numeric part or more than four parts throws to the caller.
     */
    public static Insets getInsets(AxxFormNode node, Insets def)
    {
        String value = (String)node.getProperty("insets");
        int[] insets = new int[]{0,0,10,10};
        if (value != null && value.length() > 0)
        {
            String[] set = value.split(",");
            for (int i = 0; i < set.length; i++)
            {
                if (set[i] != null)
                {
                    insets[i] = Integer.parseInt(set[i]);
                }
            }
        }
        else if (def != null)
            return def;

        return new Insets(insets[0], insets[1], insets[2], insets[3]);
    }

    /**
     * Matching is exact and case-sensitive against the nine compass names. Any other value, or no
     * value, yields def.
     */
    public static int getAnchor(AxxFormNode node, int def)
    {
        String anchor = (String)node.getProperty("anchor");
        if (anchor != null)
        {
            if (anchor.equals("northwest"))
            {
                return GridBagConstraints.NORTHWEST;
            }
            if (anchor.equals("north"))
            {
                return GridBagConstraints.NORTH;
            }
            if (anchor.equals("northeast"))
            {
                return GridBagConstraints.NORTHEAST;
            }
            if (anchor.equals("east"))
            {
                return GridBagConstraints.EAST;
            }
            if (anchor.equals("southeast"))
            {
                return GridBagConstraints.SOUTHEAST;
            }
            if (anchor.equals("south"))
            {
                return GridBagConstraints.SOUTH;
            }
            if (anchor.equals("southwest"))
            {
                return GridBagConstraints.SOUTHWEST;
            }
            if (anchor.equals("west"))
            {
                return GridBagConstraints.WEST;
            }
            if (anchor.equals("center"))
            {
                return GridBagConstraints.CENTER;
            }
        }
        return def;
    }

    /**
     * Same rule as getAnchor: only the four exact lowercase keywords map, and anything else yields
     * def.
     */
    public static int getFill(AxxFormNode node, int def)
    {
        String fill = (String)node.getProperty("fill");
        if (fill != null)
        {
            if (fill.equals("horizontal"))
            {
                return GridBagConstraints.HORIZONTAL;
            }
            if (fill.equals("vertical"))
            {
                return GridBagConstraints.VERTICAL;
            }
            if (fill.equals("both"))
            {
                return GridBagConstraints.BOTH;
            }
            if (fill.equals("none"))
            {
                return GridBagConstraints.NONE;
            }
        }
        return def;
    }

    /**
     * Packs the grid cell in x/y (default 0) and its span in width/height (default 1). Unparseable
     * values also fall back through getInt.
     */
    public static Rectangle getGrid(AxxFormNode node)
    {
        int x = getInt((String)node.getProperty("x"), 0);
        int y = getInt((String)node.getProperty("y"), 0);
        int w = getInt((String)node.getProperty("width"), 1);
        int h = getInt((String)node.getProperty("height"), 1);
        return new Rectangle(x, y, w,h);
    }

    /**
     * Boolean values are returned as is. Other objects are true only when their text is "true" in
     * any case; Boolean.valueOf returns the shared TRUE instance, so the == test works. Null ends
     * in the catch and gives false.
     */
    public static boolean getBoolean(Object bool)
    {
        try
        {
            if (bool instanceof Boolean)
                return ((Boolean)bool).booleanValue();
            else
                return (Boolean.valueOf(bool.toString()) == Boolean.TRUE);
        }
        catch (Throwable t)
        {
            // skip
        }
        return false;
    }

    /**
     * Starts at the element itself, which must be a Component, and returns the model of the
     * nearest AxxFormContainer; it returns null if there is none.
     */
    public static AxxFormModel getRootModel(IFormElement element)
    {
        Component comp = (Component)element;
        while (comp != null)
        {
            if (comp instanceof AxxFormContainer)
                return ((AxxFormContainer)comp).getModel();

            comp = comp.getParent();
        }
        return null;
    }

    /**
     * Returns comp itself if it is a form container; otherwise it returns the nearest ancestor
     * that is one, or null.
     */
    public static AxxFormContainer getFormContainer(Component comp)
    {
        while (comp != null && !(comp instanceof AxxFormContainer))
            comp = comp.getParent();

        return (comp instanceof AxxFormContainer ? (AxxFormContainer)comp : null);
    }

    /**
     * For each id, a rendered element of the form that implements ITargetable wins, otherwise the
     * node itself if it does. One unknown id shows an error dialog and returns an empty array,
     * discarding targets already found. An unusable target also returns empty, with the dialog
     * shown only when form is non-null. A missing "target" property gives an empty array.
     */
    public static ITargetable[] getTargets(AxxFormContainer form, AxxFormNode node)
    {
        String ids = (String)node.getProperty("target");
        if (ids != null)
        {
            String[] targets = ids.split(",");
            List<ITargetable> list = new ArrayList<>();
            AxxFormModel model = node.getModel();

            for (int i = 0; i < targets.length; i++)
            {
                // Ids are used exactly as split, with no trimming, so "a, b" looks up " b".
                AxxFormNode target = model.getNode(targets[i]);

                IFormElement element = (form != null ? form.getElement(target) : null);
                if (element instanceof ITargetable)
                {
                    list.add((ITargetable)element);
                }
                else if (target instanceof ITargetable)
                {
                    list.add((ITargetable)target);
                }
                else if (target == null)
                {
                    DesktopWindow.getDesktopWindow(form).showErrorDialog
                    (
                        TranslationManager.getInstance().getString("$FormViewer.TARGET_DOES_NOT_EXIST")
                    );
                    return new ITargetable[0];
                }
                else
                {
                    if (form != null)
                    {
                        DesktopWindow.getDesktopWindow(form).showErrorDialog
                        (
                            TranslationManager.getInstance().getFormattedString("$FormViewer.INVALID_TARGET", new String[]{targets[i]})
                        );
                    }
                    return new ITargetable[0];
                }
            }

            return list.toArray(new ITargetable[0]);
        }
        else
            return new ITargetable[0];
    }

    /**
     * Returns null when no node has this id. Otherwise the node's element builds the component
     * from the node's current value.
     */
    public static JComponent getComponent(AxxFormContainer form, String id)
    {
        JComponent comp = null;
        AxxFormModel model = form.getModel();
        AxxFormNode node = model.getNode(id);
        if (node != null)
        {
            IFormElement element = form.getElement(node);
            comp = element.getFormComponent(null, model, node, node.getValue());
        }
        return comp;
    }

    /**
     * Builds one component per node matching both moid and id, in model order. It returns an empty
     * array when none match.
     */
    public static JComponent[] getComponent(AxxFormContainer form, String id, MOID moid)
    {
        AxxFormModel model = form.getModel();
        AxxFormNode nodes[] = model.getNodes(moid, id);
        JComponent comps[] = new JComponent[nodes.length];
        for (int i = 0; i < nodes.length; i++)
        {
            AxxFormNode node = nodes[i];
            IFormElement element = form.getElement(node);
            comps[i] = element.getFormComponent(null, model, node, node.getValue());
        }
        return comps;
    }

    /**
     * Targets receive the event in the order of the "target" property. Nothing is called when
     * getTargets returned empty, including after an error dialog.
     */
    public static void invokeTargets(AxxFormContainer form, AxxFormNode node, Object value)
    {
        ITargetable[] target = FormUtil.getTargets(form, node);
        for (int i = 0; i < target.length; i++)
        {
            target[i].handleEvent(node, value);
        }
    }

    /**
     * True if any node in the model lists an ancestor's id in its "target" property; the node's
     * own id is not checked. For example, a node under parent "grp" is targeted when another node
     * has target="grp,x". Cost grows with ancestors × nodes × targets.
     */
    public static boolean isTargeted(AxxFormModel model, AxxFormNode node)
    {
        AxxFormNode[] nodes = model.getAllNodes();

        String[] ids = getParentIDs(node);

        for (int k = 0; k < ids.length; k++)
        {
            for (int i = 0; i < nodes.length; i++)
            {
                String value = (String)nodes[i].getProperty("target");
                if (value != null)
                {
                    String[] targets = value.split(",");
                    for (int j = 0; j < targets.length; j++)
                    {
                        if (targets[j].equals(ids[k]))  // parent matches target
                        {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Ancestors are listed nearest first, excluding the node itself and skipping ancestors without
     * an id.
     */
    private static String[] getParentIDs(AxxFormNode node)
    {
        List<String> list = new ArrayList<>();
        node = node.getParent();
        while (node != null)
        {
            String id = node.getId();
            if (id != null)
            {
                list.add(id);
            }
            node = node.getParent();
        }
        return list.toArray(new String[0]);
    }

    /**
     * Collects IDynamicFormUI elements for comp and every descendant in depth-first pre-order. A
     * null form gives an empty array.
     */
    public static IDynamicFormUI[] getVisibilityHandlers(AxxFormContainer form, Component comp)
    {
        ArrayList list = new ArrayList();
        if (form != null)
        {
            getVisibilityHandlers(form, comp, list);
        }
        return (IDynamicFormUI[])list.toArray(new IDynamicFormUI[0]);
    }

    private static void getVisibilityHandlers(AxxFormContainer form, Component comp, ArrayList list)
    {
        // A component whose element is not an IDynamicFormUI is skipped, but its children are
        // still searched.
        IFormElement element = form.getElement(comp);
        if (element instanceof IDynamicFormUI)
        {
            list.add(element);
        }
        if (comp instanceof Container)
        {
            Component[] children = ((Container)comp).getComponents();
            for (int i = 0; i < children.length; i++)
            {
                getVisibilityHandlers(form, children[i], list);
            }
        }
    }
}
