package no.dravivio.client.gui.renderers;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import no.dravivio.common.val.AxxEnum;
import no.dravivio.common.val.AxxStringEnum;

/**
 * List renderer showing enums by their labels; other values by their text.
 */
public class AxxEnumRenderer extends DefaultListCellRenderer {

	private static final long serialVersionUID = 1L;

	/**
	 * Shows the label of an enum value.
	 */
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
			boolean cellHasFocus) {
		Object shown = value;
		if (value instanceof AxxEnum) {
			shown = ((AxxEnum) value).getLabel();
		} else if (value instanceof AxxStringEnum) {
			shown = ((AxxStringEnum) value).getLabel();
		}
		return super.getListCellRendererComponent(list, shown, index, isSelected, cellHasFocus);
	}
}
