/*
 * Builds a form group panel from a node and, when the node's "collapsible" property is true, wraps
 * it in a collapsible group titled from the node. getFormComponent records the container and marks
 * the group built; afterwards each time it is shown with "lazy" set, setVisible fetches its data
 * into that container.
 */
package no.dravivio.client.gui.forms.elements;

import java.awt.Component;

import javax.swing.JComponent;

import no.dravivio.client.gui.AxxCollapsibleGroup;
import no.dravivio.client.gui.forms.AxxFormModel;
import no.dravivio.client.gui.forms.AxxFormNode;
import no.dravivio.client.gui.forms.FormUtil;

public class Group extends AbstractFormPanel {

    private static final long serialVersionUID = 1998789044661838803L;
    
    private boolean initialized = false;
    private Component container;

    public JComponent getFormComponent(Component container, AxxFormModel model, AxxFormNode node, Object value) {

        // Set before building, so setVisible calls during the build already see the group as built
        // and can fetch lazily.
        initialized = true;
        this.container = container;

        JComponent res = super.getFormComponent(container, model, node, value);
        
        if (FormUtil.getBoolean(node.getProperty("collapsible"))) {            
            res = new AxxCollapsibleGroup(res);            
            ((AxxCollapsibleGroup) res).setTitle(String.valueOf(node.getProperty("title")));
            // Removed from the node's properties once used for the header, so later reads of the
            // node see no title.
            node.getProperties().remove("title");
        }
       
        return res;                 
    }

    public void setVisible(boolean visible) {
        super.setVisible(visible);
        // Fetches each time the group is shown after building, not only the first time.
        if (visible && initialized && FormUtil.getBoolean(node.getProperty("lazy"))) {
            fetchData(node, container);
        }
    }
}
