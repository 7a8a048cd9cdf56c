package no.dravivio.client.gui;

import javax.swing.Icon;
import javax.swing.JMenuItem;

import no.dravivio.client.gui.action.CommandAction;

/**
 * A menu item; one made from a command action runs that action's command string.
 */
public class AxxMenuItem extends JMenuItem {

	private static final long serialVersionUID = 1L;

	private CommandAction commandAction;

	/** Creates an item with a text and an icon. */
	public AxxMenuItem(String text, Icon icon) {
		super(text, icon);
	}

	/** Creates an item for a command action; its name is the action id. */
	public AxxMenuItem(CommandAction action) {
		super(action);
		this.commandAction = action;
		setName(action.getId());
	}

	/** The command action the item was made for, or null. */
	public CommandAction getCommandAction() {
		return commandAction;
	}
}
