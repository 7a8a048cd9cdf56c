/*
 * Browser pane for the "features" type, whose items are Feature objects identified by their key.
 * Each feature can be written as a feature XML element, or rendered as an HTML heading followed by
 * a table of its description and its enabled and dynamic flags.
 */
package no.dravivio.client.appl.configbrowser;

import no.dravivio.common.feature.Feature;

import org.apache.commons.collections.Transformer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

class ConstraintsPane extends ConfigBrowser.TypePanel {

    class IdTransformer implements Transformer {
        public Object transform(Object item) {
            return ((Feature) item).getKey();
        }
    }


    protected Transformer getIdTransformer() {
        return new IdTransformer();
    }


    public ConstraintsPane(ConfigBrowser browser) {
        super(browser, "features");
    }

    /**
     * Appends one feature element under parent, created through the parent's owner document so
     * that it belongs to the same DOM.
     */
    protected void createXml(Node parent, Object item) {

        Document doc = parent.getOwnerDocument();
        Feature feature = (Feature) item;
        Element top = (Element) parent.appendChild(doc.createElement("feature"));
        top.setAttribute("name", feature.getKey());
        top.setAttribute("description", feature.getDescription());
        top.setAttribute("enabled", Boolean.toString(feature.isEnabled()));
    }


    protected String getHtml(Object item) {
        StringBuffer sb = new StringBuffer();
        Feature feature = (Feature) item;
        tag(sb, "h3", feature.getKey());
        // Each tr opened with tag is closed by end before the next row starts.
        tag(sb, "table");
        tag(sb, "tr");
        tag(sb, "td", "Description:");
        tag(sb, "td", feature.getDescription());
        end(sb, "tr");
        tag(sb, "tr");
        tag(sb, "td", "Enabled:");
        tag(sb, "td", Boolean.toString(feature.isEnabled()));
        end(sb, "tr");
        tag(sb, "tr");
        tag(sb, "td", "Dynamic:");
        // Dynamic is the negation of isLocked, so a locked feature shows false.
        tag(sb, "td", Boolean.toString(!feature.isLocked()));
        end(sb, "tr");
        end(sb, "table");
        return sb.toString();
    }


}
