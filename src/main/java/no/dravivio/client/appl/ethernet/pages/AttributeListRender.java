/*
 * Draws list and combo box cells: an AttributeList value is shown as its attribute values joined
 * by " - ", any MOID value replaced by the label of its GUIMOID, and any other value is drawn as
 * is.
 */
package no.dravivio.client.appl.ethernet.pages;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.border.EmptyBorder;

import no.dravivio.client.util.GUIMOID;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MOID;

/**
 * Combo box renderer of AttributeList items: shows their values separated by " - ", a MOID by its
 * label.
 */
public class AttributeListRender extends DefaultListCellRenderer {

	private static final long serialVersionUID = 1L;

	private boolean noInsets = false;

	/**
	 * @param noInsets whether the cells are drawn without border insets
	 */
	public void setNoInsets(boolean noInsets) {
		this.noInsets = noInsets;
	}

	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
			boolean cellHasFocus) {
		Object text = value;
		if (value instanceof AttributeList) {
			StringBuilder sb = new StringBuilder();
			for (Attribute a : (AttributeList) value) {
				Object v = a.getValue();
				if (v instanceof MOID) {
					v = GUIMOID.getInstance((MOID) v).getLabel();
				}
				// The separator precedes every value but the first, so values a, b, c give "a - b
				// - c".
				if (sb.length() > 0) {
					sb.append(" - ");
				}
				sb.append(v);
			}
			text = sb.toString();
		}
		super.getListCellRendererComponent(list, text == null ? " " : text, index, isSelected, cellHasFocus);
		if (noInsets) {
			// Replaces the border the superclass call just set, so it must come after that call.
			setBorder(new EmptyBorder(0, 0, 0, 0));
		}
		return this;
	}
}
