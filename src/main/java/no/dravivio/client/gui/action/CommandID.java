package no.dravivio.client.gui.action;

import java.util.LinkedList;

/**
 * The dotted id part of a command string, split in its parts: "Browser.Run" gives [Browser, Run].
 */
public class CommandID extends LinkedList<String> {

	private static final long serialVersionUID = 1L;

	/**
	 * Splits a dotted id.
	 */
	public CommandID(String id) {
		if (id != null) {
			String[] parts = id.split("\\.");
			for (int i = 0; i < parts.length; i++) {
				add(parts[i].trim());
			}
		}
	}

	/**
	 * The parts joined with dots.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < size(); i++) {
			if (i > 0) {
				sb.append('.');
			}
			sb.append(get(i));
		}
		return sb.toString();
	}
}
