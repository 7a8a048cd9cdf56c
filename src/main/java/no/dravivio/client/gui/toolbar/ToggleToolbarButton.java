package no.dravivio.client.gui.toolbar;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JToggleButton;

/**
 * A tool bar toggle button: icon only, its text (or the action name) as tooltip.
 */
public class ToggleToolbarButton extends JToggleButton {

	private static final long serialVersionUID = 1L;

	/** Creates a button with a text (tooltip) and an icon. */
	public ToggleToolbarButton(String text, Icon icon) {
		super(icon);
		setToolTipText(text);
		setFocusable(false);
	}

	/** Creates a button for an action. */
	public ToggleToolbarButton(Action action) {
		super(action);
		if (getIcon() != null) {
			setHideActionText(true);
		}
		setFocusable(false);
	}
}
