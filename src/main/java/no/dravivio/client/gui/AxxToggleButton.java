package no.dravivio.client.gui;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JToggleButton;

/**
 * Toggle button of the client. Unless told otherwise, its disabled icon is a grey version of the
 * icon.
 */
public class AxxToggleButton extends JToggleButton {

	private static final long serialVersionUID = 1L;

	/**
	 * @param text the text, or null
	 * @param icon the icon, or null
	 */
	public AxxToggleButton(String text, Icon icon) {
		super(text, icon);
	}

	/**
	 * Chooses whether the disabled button shows a grey icon or the plain icon.
	 * @param show true for the grey icon
	 */
	public void setShowGrayIcon(boolean show) {
		Icon icon = getIcon();
		if (show || icon == null) {
			setDisabledIcon(null);
		} else {
			setDisabledIcon(icon);
		}
		if (icon instanceof ImageIcon && !show) {
			setDisabledSelectedIcon(icon);
		}
	}
}
