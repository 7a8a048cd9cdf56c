/*
 * Browser tab "snmp" that shows SnmpBeanMapping items. Two transformers derive an item's id and
 * its presentation id from the bean class name and the optional context. getHtml renders an h3
 * with the class name. It then groups the attribute entries by context and writes, for each
 * context, a table with columns Name, Strategy and OID. Grouping relies on commons-collections
 * MultiHashMap, which keeps every value put under a key.
 */
package no.dravivio.client.appl.configbrowser;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import no.dravivio.il.snmp.MappingEntry;
import no.dravivio.il.snmp.SnmpBeanMapping;

import org.apache.commons.collections.MultiHashMap;
import org.apache.commons.collections.Transformer;

class SnmpPane extends ConfigBrowser.TypePanel {
    public SnmpPane(ConfigBrowser browser) {
        super(browser, "snmp");
    }

    @Override
    protected Transformer getIdTransformer() {
        return idTransformer;
    }

    @Override
    protected Transformer getPresentationIdTransformer() {
        return presIdTransformer;
    }

    /**
     * Puts the context in front of the class name: context "ctx" and class "a.B" give "ctxa.B".
     * With a null context the id is just the class name.
     */
    private static Transformer idTransformer = new Transformer() {
        public Object transform(Object item) {
            SnmpBeanMapping map = (SnmpBeanMapping)item;
            String id = map.getBeanClassname();
            String context = map.getContext();
            if(context != null) {
                id = context+id;
            }
            return id;
        }
    };

    /**
     * Appends the context after the class name instead: "a.B" with "ctx" gives "a.Bctx".
     */
    private static Transformer presIdTransformer = new Transformer() {
        public Object transform(Object item) {
            SnmpBeanMapping map = (SnmpBeanMapping)item;
            String id = map.getBeanClassname();
            String context = map.getContext();
            if(context != null) {
                id += context;
            }
            return id;
        }
    };

    @Override
    protected String getHtml(Object item) {
        StringBuffer sb = new StringBuffer();
        SnmpBeanMapping map = (SnmpBeanMapping) item;
        tag(sb, "h3", map.getBeanClassname());

        Collection atts = map.getAttEntries();

        // MultiHashMap.put adds to a per-key collection instead of replacing the value, so get
        // returns every entry of that context. A null context is kept as its own key.
        Map contextAtts = new MultiHashMap();
        Iterator iter = atts.iterator();
        while(iter.hasNext()) {
            MappingEntry att = (MappingEntry) iter.next();
            contextAtts.put(att.getContext(), att);
        }

        Set keySet = contextAtts.keySet();
        Iterator contexts = keySet.iterator();
        while(contexts.hasNext()) {
            String context = (String) contexts.next();

            // A context heading is written only when there is more than one context. A null
            // context shows as "(default)", and angle brackets are escaped so the name cannot
            // break the HTML.
            if(keySet.size() > 1) {
                tag(sb, "h4", "Context: " + (context == null ? "(default)" : context.replaceAll("[<]", "&lt;").replaceAll("[>]", "&gt;")));
            }

            atts = (Collection) contextAtts.get(context);

            tag(sb, "table");
            sb.append("<caption align=left><u><b>Attributes</b></u></caption>");
            tag(sb, "tr");
                sb.append("<th align=left>Name</th>");
                sb.append("<th align=left>Strategy</th>");
                sb.append("<th align=left>OID</th>");
            end(sb, "tr");

            Iterator iter1 = atts.iterator();
            while(iter1.hasNext()) {
                tag(sb, "tr");
                MappingEntry att = (MappingEntry) iter1.next();

                tag(sb, "td", att.getAttribute());

                // The Strategy column is the simple name of the entry's runtime class:
                // "x.y.FooEntry" gives "FooEntry". With no package, lastIndexOf returns -1 and the
                // whole name is kept.
                String cl = att.getClass().getName();

                tag(sb, "td", cl.substring(cl.lastIndexOf('.')+1));

                String oid = att.getSnmpOid();
                // Entries without an OID show "n/a" instead of "null".
                if(oid == null) {
                    oid = "n/a";
                }

                tag(sb, "td", oid);

                end(sb, "tr");
            }
            end(sb, "table");
        }

        return sb.toString();

    }
}
