package no.dravivio.client.gui.action;

import java.awt.event.ActionEvent;

import javax.swing.Action;

/**
 * An action with an on/off state, for check box menu items and toggle buttons.
 */
public abstract class AxxToggleAction extends AxxAction {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates a toggle action.
	 */
	public AxxToggleAction(String id, String name, String icon, String description, String shortcut, char mnemonic) {
		super(id, name, icon, description, shortcut, mnemonic);
		putValue(Action.SELECTED_KEY, Boolean.FALSE);
	}

	/** True when on. */
	public boolean isSelected() {
		return Boolean.TRUE.equals(getValue(Action.SELECTED_KEY));
	}

	/** Sets the state. */
	public void setSelected(boolean selected) {
		putValue(Action.SELECTED_KEY, Boolean.valueOf(selected));
	}

	/**
	 * Flips the state when not run from a component that already did, then runs the action.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e == null || !(e.getSource() instanceof javax.swing.AbstractButton)) {
			setSelected(!isSelected());
		}
		super.actionPerformed(e);
	}
}
