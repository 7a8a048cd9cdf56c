package no.dravivio.client.gui.toolbar;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;

/**
 * A tool bar button: icon only, its text (or the action name) as tooltip.
 */
public class ToolbarButton extends JButton {

	private static final long serialVersionUID = 1L;

	private boolean showGrayIcon = true;

	/** Creates a button with a text (tooltip) and an icon. */
	public ToolbarButton(String text, Icon icon) {
		super(icon);
		setToolTipText(text);
		init();
	}

	/** Creates a button for an action. */
	public ToolbarButton(Action action) {
		super(action);
		if (getIcon() != null) {
			setHideActionText(true);
		}
		init();
	}

	private void init() {
		setFocusable(false);
		setRolloverEnabled(true);
	}

	/** Whether a disabled button shows a grey icon (else it is hidden). */
	public void setShowGrayIcon(boolean show) {
		this.showGrayIcon = show;
	}
}
