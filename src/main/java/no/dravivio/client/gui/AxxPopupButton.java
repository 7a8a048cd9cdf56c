package no.dravivio.client.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPopupMenu;

import no.dravivio.common.resource.ResourceService;

/**
 * Button that opens a popup menu under itself.
 */
public class AxxPopupButton extends AxxButton {

	private static final long serialVersionUID = 1L;

	private JPopupMenu menu;

	/**
	 * @param text the text
	 * @param icon the name of the icon image, or null
	 * @param menu the menu to open
	 */
	public AxxPopupButton(String text, String icon, JPopupMenu menu) {
		super(text);
		if (icon != null) {
			setIcon(ResourceService.getInstance().getImage(icon));
		}
		this.menu = menu;
		addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showMenu();
			}
		});
	}

	/**
	 * Opens the menu under the button.
	 */
	public void showMenu() {
		if (menu != null && isShowing()) {
			menu.show(this, 0, getHeight());
		}
	}

	/**
	 * @return the menu
	 */
	public JPopupMenu getPopupMenu() {
		return menu;
	}
}
