package no.dravivio.client.gui.table;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JTable;

/**
 * Shows coded cell values as an icon and a text: each code (the value's text) is given its own.
 */
public class IconRenderer extends AxxTableRenderer {

	private static final long serialVersionUID = 1L;

	private Map<String, Icon> icons = new HashMap<String, Icon>();
	private Map<String, String> texts = new HashMap<String, String>();

	/** Shows values whose text is the key with the icon and text. */
	public void add(String key, Icon icon, String text) {
		icons.put(key, icon);
		texts.put(key, text);
	}

	/** @return this label showing the icon and text of the value (unknown codes as they are). */
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		String key = String.valueOf(value);
		if (texts.containsKey(key)) {
			setIcon(icons.get(key));
			setText(texts.get(key));
		} else {
			setIcon(null);
		}
		return this;
	}
}
