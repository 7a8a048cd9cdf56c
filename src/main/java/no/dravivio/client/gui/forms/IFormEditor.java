package no.dravivio.client.gui.forms;

import java.awt.event.ActionListener;

/**
 * A renderer the user can edit; it tells its listeners when a value is entered.
 */
public interface IFormEditor extends IFormRenderer {

	/** @return the value entered. */
	Object getCellEditorValue();

	/** Adds a listener told when a value is entered. */
	void addActionListener(ActionListener l);

	/** Removes a listener. */
	void removeActionListener(ActionListener l);
}
