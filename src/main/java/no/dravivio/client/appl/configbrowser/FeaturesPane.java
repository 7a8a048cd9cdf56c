/*
 * Browser pane for the "constraints" type, whose items are AxxValueConstraint objects identified
 * by their constraint id. getHtml writes the id as a heading, then lets the constraint accept a
 * Visitor. The Visitor appends a kind label, any default value and kind-specific details to the
 * same buffer. Enumerations become a table with the default in bold, strings show their length
 * bounds and pattern, and integers show the constraint's own text.
 */
package no.dravivio.client.appl.configbrowser;

import no.dravivio.common.val.AxxEnum;
import no.dravivio.common.val.AxxEnumConstraint;
import no.dravivio.common.val.AxxIntConstraint;
import no.dravivio.common.val.AxxMOIDEnumConstraint;
import no.dravivio.common.val.AxxStringConstraint;
import no.dravivio.common.val.AxxStringEnum;
import no.dravivio.common.val.AxxStringEnumConstraint;
import no.dravivio.common.val.AxxValue;
import no.dravivio.common.val.AxxValueConstraint;
import no.dravivio.common.val.IAxxValueConstraintVisitor;

import org.apache.commons.collections.Transformer;

class FeaturesPane extends ConfigBrowser.TypePanel {

    class IdTransformer implements Transformer {
        public Object transform(Object item) {
            return ((AxxValueConstraint) item).getConstraintId();
        }
    }

    protected Transformer getIdTransformer() {
        return new IdTransformer();
    }


    public FeaturesPane(ConfigBrowser browser) {
        super(browser, "constraints");
    }


    protected String getHtml(Object item) {
        StringBuffer sb = new StringBuffer();
        AxxValueConstraint con = (AxxValueConstraint) item;
        tag(sb, "h3", con.getConstraintId());
        con.accept(new Visitor(sb));
        return sb.toString();
    }


    /**
     * Holds the buffer of one getHtml call, so a new Visitor is made for each item rather than
     * shared.
     */
    class Visitor implements IAxxValueConstraintVisitor {

        StringBuffer sb;

        Visitor(StringBuffer sb) {
            this.sb = sb;
        }

        public void visit(AxxEnumConstraint con) {
            tag(sb, "i", "Enumeration");
            addDefault(sb, con);
            AxxValue def = con.getDefaultValue();
            AxxEnum vals[] = con.getAxxValueSet();
            tag(sb, "table");
            for (int i = 0; i < vals.length; i++) {
                tag(sb, "tr");
                tag(sb, "td", " ");
                tag(sb, "td");
                AxxEnum enumeration = vals[i];
                // The bold tag is opened and closed by two identical checks so that only the
                // default entry is wrapped; the default is matched here with equals.
                if (def != null && def.equals(enumeration)) {
                    tag(sb, "b");

                }
                sb.append(enumeration.toString());
                if (def != null && def.equals(enumeration)) {
                    end(sb, "b");
                }
                end(sb, "td");
                end(sb, "tr");
            }
            end(sb, "table");
        }

        public void visit(AxxStringEnumConstraint con) {
            tag(sb, "i", "StringEnumeration");
            addDefault(sb, con);
            AxxValue def = con.getDefaultValue();
            AxxStringEnum[] vals = con.getAxxValueSet();
            tag(sb, "table");
            for (int i = 0; i < vals.length; i++) {
                tag(sb, "tr");
                tag(sb, "td", " ");
                tag(sb, "td");
                AxxStringEnum enumeration = vals[i];
                // Here the default is matched by string form: default "B" over the values A, B, C
                // puts only B in bold.
                boolean isDefault = def != null && def.toString().equals(enumeration.toString());
                if (isDefault) {
                    tag(sb, "b", enumeration.toString());
                } else {
                    sb.append(enumeration.toString());
                }
                end(sb, "td");
                end(sb, "tr");
            }
            end(sb, "table");
        }

        public void visit(AxxStringConstraint con) {
            tag(sb, "i", "String");
            addDefault(sb, con);
            // This break, together with the one written before each detail line, leaves an empty
            // line after the header.
            tag(sb, "br");

            int min = con.getMinChars();
            int max = con.getMaxChars();
            // Zero on either side means unbounded and prints "*": min 3 and max 0 give "Length:
            // 3..*"; with both at zero the line is left out.
            if (min != 0 || max != 0) {
                tag(sb, "br");
                sb.append("Length: " +
                        (min == 0 ? "*" : String.valueOf(min)) + ".." +
                        (max == 0 ? "*" : String.valueOf(max)));
            }

            if (con.getPattern() != null) {
                tag(sb, "br");
                sb.append("Pattern: " + con.getPattern());
            }

        }

        public void visit(AxxIntConstraint con) {
            tag(sb, "i", "Integer");
            addDefault(sb, con);
            tag(sb, "br");
            // Integer bounds are not formatted here; the constraint's toString supplies the text.
            sb.append(con.toString());
        }

        /**
         * Writes nothing, so this kind shows only the heading from getHtml.
         */
        public void visit(AxxMOIDEnumConstraint con) {
        }

        /**
         * Writes a break and the default only when one is set; otherwise nothing is written.
         */
        private void addDefault(StringBuffer sb, AxxValueConstraint con) {
            if (con.getDefaultValue() != null) {
                tag(sb, "br");
                sb.append("Default: " + con.getDefaultValue());
            }
        }

        /**
         * Overload for the general constraint type, which writes placeholder text.
         */
        public void visit(AxxValueConstraint con) {
            sb.append("To be implemented");
        }


    }
}
