/*
 * Browser pane for the "mbeans" type, whose items are MBeanInfo objects identified by class name.
 * The container selected in contlist sets the context id placed in every generated link, with
 * "DEFAULT" when nothing is selected. createXml writes an mbean element with attribute and
 * operation children. getHtml builds a page with an SNMP link, ancestor and descendant links when
 * the container is an MBeanConfigContainer, and tables of attributes, business rules and
 * operations; the last two appear only when non-empty. Inherited attributes are shown in italics,
 * with a link to a defining ancestor where one is found.
 */
package no.dravivio.client.appl.configbrowser;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import no.dravivio.common.config.ConfigContainer;
import no.dravivio.common.config.ConfigContainerImpl;
import no.dravivio.common.expr.Expression;
import no.dravivio.mgt.MBeanAttributeInfo;
import no.dravivio.mgt.MBeanFeatureInfo;
import no.dravivio.mgt.MBeanInfo;
import no.dravivio.mgt.MBeanOperationInfo;
import no.dravivio.mgt.deploy.MBeanConfigContainer;
import no.dravivio.mgt.rule.ActionDefinition;
import no.dravivio.mgt.rule.BusinessRuleDefinition;
import no.dravivio.mgt.rule.ExpressionRule;

import org.apache.commons.collections.Transformer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

class MBeanPane extends ConfigBrowser.TypePanel {

    class IdTransformer implements Transformer {
        public Object transform(Object item) {
            // Items that are not MBeanInfo fall back to their string form, so any object in the
            // list still gets an id.
            if (item instanceof MBeanInfo) {
                return ((MBeanInfo) item).getClassName();
            } else {
                return item.toString();
            }
        }
    }

    protected Transformer getIdTransformer() {
        return new IdTransformer();
    }


    public MBeanPane(ConfigBrowser browser) {
        super(browser, "mbeans");
    }

    protected void createXml(Node parent, Object item) {
        Document doc = parent.getOwnerDocument();
        MBeanInfo info = (MBeanInfo) item;

        // Same context rule as in getHtml; the id feeds the feature links built by features().
        String itemContext = "DEFAULT";
        ConfigContainer cc = (ConfigContainer) contlist.getSelectedValue();
        if (cc != null) {
            itemContext = cc.getId().getId();
        }

        Element top = (Element) parent.appendChild(doc.createElement("mbean"));
        top.setAttribute("classname", info.getClassName());


        MBeanAttributeInfo atts[] = info.getAttributes();
        for (int i = 0; i < atts.length; i++) {
            Element attNode = (Element) top.appendChild(doc.createElement("attribute"));
            MBeanAttributeInfo att = atts[i];
            attNode.setAttribute("name", att.getName());
            attNode.setAttribute("type", att.getType());
            attNode.setAttribute("constraint", att.getConstraintId());
            // Uses the same comma-separated feature list that the HTML view shows, built for this
            // context.
            attNode.setAttribute("features", features(att, itemContext));
            attNode.setAttribute("hidden", Boolean.toString(att.isHidden()));
        }


        // Operations carry only a name, a return type and features; unlike attributes, they have
        // no constraint or hidden flag.
        MBeanOperationInfo ops[] = info.getOperations();
        for (int i = 0; i < ops.length; i++) {
            Element opNode = (Element) top.appendChild(doc.createElement("operation"));
            MBeanOperationInfo op = ops[i];
            opNode.setAttribute("name", op.getName());
            opNode.setAttribute("type", op.getReturnType());
            opNode.setAttribute("features", features(op, itemContext));
        }
    }

    protected String getHtml(Object item) {
        StringBuffer sb = new StringBuffer();
        MBeanInfo info = (MBeanInfo) item;


        String itemContext = "DEFAULT";
        ConfigContainer cc = (ConfigContainer) contlist.getSelectedValue();
        if (cc != null) {
            itemContext = cc.getId().getId();
        }


        String cl = info.getClassName();
        tag(sb, "h3");
        sb.append(cl).append(" ");
        tag(sb, "i");
        // Links to the "snmp" view of this class in the current context.
        href(sb, url("snmp", itemContext, cl), "(SNMP)");
        end(sb, "i");
        end(sb, "h3");


        // nonResolvedInfo stays null and ancestors stays empty unless the selection is an
        // MBeanConfigContainer, so outside such containers no attribute is flagged as inherited
        // and no search for a defining ancestor runs.
        MBeanInfo nonResolvedInfo = null;
        Set ancestors = Collections.EMPTY_SET;
        if (cc instanceof MBeanConfigContainer) {
            MBeanConfigContainer mbeanCont = (MBeanConfigContainer) cc;
            // The container's own entry for the class, fetched with the two-argument get;
            // attributes absent from this entry are later treated as inherited.
            nonResolvedInfo = (MBeanInfo) ((ConfigContainerImpl) cc).get(info.getClassName(), null);

            sb.append("<u><b>Ancestors: </b></u>");
            ancestors = mbeanCont.getAncestors(cl);
            for (Iterator iter = ancestors.iterator(); iter.hasNext();) {
                tag(sb, "br");
                String ancestorCl = (String) iter.next();
                sb.append("&nbsp;");


                href(sb, url("mbeans", itemContext, ancestorCl), ancestorCl);
            }
            tag(sb, "br");
            sb.append("<u><b>Descendants: </b></u>");
            Set descendants = mbeanCont.getDescendants(cl);
            for (Iterator iter = descendants.iterator(); iter.hasNext();) {
                tag(sb, "br");
                String descCl = (String) iter.next();
                sb.append("&nbsp;");
                href(sb, url("mbeans", itemContext, descCl), descCl);
            }
            tag(sb, "br");
        }

        MBeanAttributeInfo atts[] = info.getAttributes();
        tag(sb, "table");
        sb.append("<caption align=left><u><b>Attributes</b></u></caption>");
        tag(sb, "tr");
        sb.append("<th align=left>Name</th>");
        sb.append("<th align=left>Type</th>");
        sb.append("<th align=left>Constraint</th>");
        sb.append("<th align=left>Feature</th>");
        sb.append("<th align=left>Hidden</th>");
        end(sb, "tr");
        for (int i = 0; i < atts.length; i++) {
            tag(sb, "tr");
            MBeanAttributeInfo att = atts[i];

            String type = att.getType();
            String conid = att.getConstraintId();

            tag(sb, "td");
            // Example: info lists attributes a and b, but the container's entry for the class
            // holds only b, so a counts as inherited and is printed in italics.
            boolean inherited = nonResolvedInfo != null && nonResolvedInfo.getAttribute(att.getName()) == null;

            if (inherited) {
                tag(sb, "i", att.getName());

                // Walks the ancestors in the set's iteration order and links to the first one
                // whose entry declares the attribute and whose owning container is found, using
                // that container's id as the link context; if no ancestor qualifies, no link is
                // added.
                for (Iterator iter = ancestors.iterator(); iter.hasNext();) {
                    String ancestorCl = (String) iter.next();
                    MBeanInfo parent = (MBeanInfo) cc.get(ancestorCl);
                    if (parent != null) {
                        if (parent.getAttribute(att.getName()) != null) {
                            ConfigContainerImpl containerFor = cc.getContainerFor(ancestorCl);
                            if (containerFor != null) {
                                sb.append("&nbsp");
                                href(sb, url("mbeans", containerFor.getId().getId(), ancestorCl), "(def)");
                                break;
                            }
                        }
                    }
                }

            } else {
                sb.append(att.getName());
            }
            end(sb, "td");

            tag(sb, "td", type);
            tag(sb, "td");
            // Without a constraint id the cell stays empty rather than holding a link.
            if (conid != null) {
                String url = url("constraints", itemContext, conid);
                href(sb, url, conid);
            }
            end(sb, "td");
            tag(sb, "td", features(att, itemContext));
            // Hidden attributes get a centred x; visible ones get an empty cell.
            sb.append("<td align=center>").append(att.isHidden() ? "x" : "").append("</td>");
            end(sb, "tr");
        }
        end(sb, "table");


        tag(sb, "br");


        BusinessRuleDefinition brs[] = info.getBusinessRuleDefinitions();
        // The business rules table is written only when the class has at least one rule.
        if (brs.length > 0) {
            tag(sb, "table");
            sb.append("<caption align=left><b><u>Business rules</u></b></caption>");
            tag(sb, "tr");
            sb.append("<th align=left>Target att</th>");
            sb.append("<th align=left>Source atts</th>");
            sb.append("<th align=left>Classname</th>");
            end(sb, "tr");

            for (int i = 0; i < brs.length; i++) {
                tag(sb, "tr");
                BusinessRuleDefinition br = brs[i];

                tag(sb, "td valign=top");
                sb.append(br.getDestination());
                end(sb, "td");


                String[] sourceAttributeNames = br.getSources();

                tag(sb, "td valign=top");
                // Sources are separated by line breaks, with none before the first.
                for (int j = 0; j < sourceAttributeNames.length; j++) {
                    if (j > 0) {
                        sb.append("<br></br>");
                    }
                    sb.append(sourceAttributeNames[j]);
                }
                end(sb, "td");


                String ruleClassname = br.getRuleClassName();
                // A missing class name also counts as an expression rule: both null and
                // ExpressionRule's own class name take the else branch.
                boolean expressionRule = ruleClassname == null || ExpressionRule.class.getName().equals(ruleClassname);
                if (!expressionRule) {
                    tag(sb, "td valign=top", ruleClassname);
                }

                else {

                    tag(sb, "td valign=top", "(ExpressionRule)");

                    List<ActionDefinition> actions = br.getActions();
                    Iterator<ActionDefinition> iter = actions.iterator();
                    // The expression-and-actions cell is added only when there is at least one
                    // action; with no actions the row has just three cells and the expression is
                    // not shown.
                    if (iter.hasNext()) {
                        tag(sb, "td valign=top");

                        Expression expr = br.getExpr();
                        if (expr != null) {
                            sb.append("expr=\"").append(expr).append("\"<br></br>");
                        }

                        // Actions are separated by line breaks, with none after the last.
                        while (iter.hasNext()) {
                            ActionDefinition act = iter.next();
                            sb.append(act);
                            if (iter.hasNext()) {
                                sb.append("<br></br>");
                            }
                        }
                        end(sb, "td");
                    }
                }


                end(sb, "tr");
            }
            end(sb, "table");
        }


        MBeanOperationInfo ops[] = info.getOperations();
        if (ops.length > 0) {
            tag(sb, "table");
            sb.append("<caption align=left><b><u>Operations</u></b></caption>");
            tag(sb, "tr");
            sb.append("<th align=left>Name</th>");
            sb.append("<th align=left>Type</th>");
            sb.append("<th align=left>Feature</th>");
            end(sb, "tr");
            for (int i = 0; i < ops.length; i++) {
                tag(sb, "tr");
                MBeanOperationInfo op = ops[i];
                tag(sb, "td", op.getName());
                tag(sb, "td", op.getReturnType());
                tag(sb, "td", features(op, itemContext));
                end(sb, "tr");
            }

            end(sb, "table");
        }

        return sb.toString();
    }


    /**
     * Joins the feature keys as links to the "features" view in the given context, separated by ",
     * "; a null key collection yields an empty string. Example: keys x and y give link x, then ",
     * ", then link y.
     */
    private String features(MBeanFeatureInfo info, String itemContext) {
        StringBuffer sb = new StringBuffer();
        if (info.getFeatureKeys() != null) {
            for (Iterator iter = info.getFeatureKeys().iterator(); iter.hasNext();) {
                String key = (String) iter.next();
                String url = url("features", itemContext, key);
                href(sb, url, key);
                if (iter.hasNext()) {
                    sb.append(", ");
                }
            }
        }
        return sb.toString();
    }

}
