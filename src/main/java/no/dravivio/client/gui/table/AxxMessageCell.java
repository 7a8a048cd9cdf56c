package no.dravivio.client.gui.table;

import java.awt.Component;

import javax.swing.JTable;

/**
 * Shows long message values in one line; the whole message is the cell's tooltip.
 */
public class AxxMessageCell extends AxxTableRenderer {

	private static final long serialVersionUID = 1L;

	/**
	 * A long message whose text (toString) is its first line, cut to 80 characters.
	 */
	public static class LongMessageShortCell {

		private static final int MAX = 80;

		private String message;

		/** @param message the whole message */
		public LongMessageShortCell(String message) {
			this.message = message;
		}

		/** @return the whole message. */
		public String getMessage() {
			return message;
		}

		/** @return the first line, cut to 80 characters. */
		public String toString() {
			String s = message;
			int nl = s.indexOf('\n');
			if (nl >= 0) {
				s = s.substring(0, nl);
			}
			return s.length() > MAX ? s.substring(0, MAX) + "..." : s;
		}
	}

	/** @return this label showing the short text, the whole message as tooltip. */
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		setToolTipText(value instanceof LongMessageShortCell ? ((LongMessageShortCell) value).getMessage() : null);
		return this;
	}
}
