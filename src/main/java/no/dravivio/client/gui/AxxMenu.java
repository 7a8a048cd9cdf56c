package no.dravivio.client.gui;

import javax.swing.JMenu;

/**
 * A menu, with an optional condition (see ConfigUtils.checkCondition) kept for the desktop.
 */
public class AxxMenu extends JMenu {

	private static final long serialVersionUID = 1L;

	private String condition;

	/** Creates a menu without text. */
	public AxxMenu() {
	}

	/** Creates a menu with a text. */
	public AxxMenu(String text) {
		super(text);
	}

	/** Sets the condition. */
	public void setCondition(String condition) {
		this.condition = condition;
	}

	/** Returns the condition, or null if none is set. */
	public String getCondition() {
		return condition;
	}
}
