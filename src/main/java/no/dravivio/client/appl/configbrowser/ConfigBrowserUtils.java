/*
 * Small Commons Collections helpers for finding and showing browser items. Two predicates match an
 * object's string form against a name, one of them after applying a transformer first.
 * Transformers pull a component's name or a config container's ids out of an object. A list cell
 * renderer displays the transformed value instead of the item itself. Because transformers plug
 * into both the predicate and the renderer, one mapping can drive both lookup and display.
 */
package no.dravivio.client.appl.configbrowser;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import no.dravivio.common.config.ConfigContainer;

import org.apache.commons.collections.Predicate;
import org.apache.commons.collections.Transformer;

public interface ConfigBrowserUtils {


    static class StringPredicate implements Predicate {

        String name;

        StringPredicate(String name) {
            this.name = name;
        }

        /**
         * Exact, case-sensitive match on toString(); a null argument throws NullPointerException.
         */
        public boolean evaluate(Object obj) {
            return name.equals(obj.toString());
        }
    }


    static class TransStringPredicate extends StringPredicate {

        Transformer trans;

        TransStringPredicate(String name, Transformer trans) {
            super(name);
            this.trans = trans;
        }

        /**
         * Example: with a ComponentNameTransformer and the name "tree", this matches a component
         * whose getName() is "tree"; a null name from the transformer throws when toString() is
         * called on it.
         */
        public boolean evaluate(Object obj) {
            return super.evaluate(trans.transform(obj));
        }
    }


    static class ComponentNameTransformer implements Transformer {

        public Object transform(Object obj) {
            return ((Component) obj).getName();
        }

    }



    class TransformerRenderer extends DefaultListCellRenderer {

        Transformer trans;

        TransformerRenderer(Transformer trans) {
            this.trans = trans;
        }

        public Transformer getTransformer() {
            return trans;
        }

        public Component getListCellRendererComponent(final JList list, final Object value, final int index,
                                                      final boolean isSelected,
                                                      final boolean cellHasFocus) {

            // Only the displayed value is replaced; the list model still holds the original
            // object.
            return super.getListCellRendererComponent(list, trans.transform(value), index, isSelected, cellHasFocus);
        }
    }


    static class ContainerIdTransformer implements Transformer {
        public Object transform(Object value) {
            return ((ConfigContainer) value).getId().getIds();
        }
    }



    static class ContainerMainIdTransformer implements Transformer {
        public Object transform(Object value) {
            return ((ConfigContainer) value).getId().getId();
        }
    }
}
