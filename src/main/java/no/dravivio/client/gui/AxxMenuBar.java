package no.dravivio.client.gui;

import javax.swing.JMenu;
import javax.swing.JMenuBar;

/**
 * The menu bar of a window, kept as a tool bar (id usually "Menu") in its ToolbarContainer.
 */
public class AxxMenuBar extends Toolbar {

	private static final long serialVersionUID = 1L;

	private JMenuBar menuBar = new JMenuBar();

	/**
	 * Creates the bar.
	 */
	public AxxMenuBar(String id, String name) {
		super(id, name);
		menuBar.setBorderPainted(false);
		menuBar.setName(name);
		add(menuBar);
	}

	/** Adds a menu. */
	public JMenu add(JMenu menu) {
		return menuBar.add(menu);
	}

	/** The menus. */
	public JMenuBar getMenuBar() {
		return menuBar;
	}
}
