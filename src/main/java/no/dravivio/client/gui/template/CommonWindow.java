package no.dravivio.client.gui.template;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import no.dravivio.client.gui.AxxMenu;
import no.dravivio.client.gui.AxxMenuBar;
import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.client.gui.Statusbar;
import no.dravivio.client.gui.Toolbar;
import no.dravivio.client.gui.ToolbarConstraints;
import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.cmd.ContextSensitiveHelp;
import no.dravivio.client.gui.toolbar.ToolbarButton;

/**
 * A window with the common frame of the applications: a menu bar and a tool bar ("Standard
 * Buttons") holding the actions named by the subclass (e.g. Open, Save, Close, Copy), a status
 * bar, and the name of the file it shows.
 */
public class CommonWindow extends DesktopWindow {

	/** The tool bar of the named actions. */
	protected Toolbar toolbar;

	/** The View menu; hidden until a subclass fills and shows it. */
	protected AxxMenu viewMenu = new AxxMenu("View");
	/** The Help menu; shown when the context has a help action. */
	protected AxxMenu helpMenu = new AxxMenu("Help");

	private AxxMenuBar menuBar;
	private RecentMenu recentMenu;
	private String fileName;
	private int nextRow = 2;

	/**
	 * Builds the frame without actions.
	 */
	public void initUI() {
		initUI(null);
	}

	/**
	 * Builds the menu bar and tool bar with the named actions of the application context.
	 */
	public void initUI(String[] actions) {
		menuBar = new AxxMenuBar("Menu", "Menu");
		toolbar = new Toolbar("Standard Buttons", "Standard Buttons");
		AxxMenu menu = new AxxMenu("File");
		menu.setName("File");
		if (actions != null && appContext != null) {
			for (int i = 0; i < actions.length; i++) {
				AxxAction a = appContext.getAction(actions[i]);
				if (a == null) {
					continue;
				}
				JMenuItem item = new JMenuItem(a);
				item.setName(actions[i]);
				menu.add(item);
				ToolbarButton b = new ToolbarButton(a);
				b.setName(actions[i]);
				toolbar.add(b);
			}
		}
		if (actions != null && java.util.Arrays.asList(actions).contains("Recent")) {
			recentMenu = new RecentMenu(this);
			menu.add(recentMenu);
		}
		menuBar.add(menu);
		viewMenu.setName("View");
		viewMenu.setVisible(false);
		menuBar.add(viewMenu);
		helpMenu.setName("Help");
		AxxAction help = appContext != null ? appContext.getAction(ContextSensitiveHelp.class) : null;
		if (help != null) {
			helpMenu.add(new JMenuItem(help));
		}
		helpMenu.setVisible(help != null);
		menuBar.add(helpMenu);
		getToolbarContainer().addToolbar(menuBar, new ToolbarConstraints(0, 0));
		getToolbarContainer().addToolbar(toolbar, new ToolbarConstraints(1, 0));
	}

	/** The menu bar of the window (a tool bar with id "Menu"). */
	public AxxMenuBar getMenuBar() {
		return menuBar;
	}

	/**
	 * Adds to a view menu one check item per tool bar of the window, to show or hide it.
	 */
	public void getViewMenu(JMenu menu) {
		java.util.List<Component> bars = getToolbarContainer().getToolbars();
		for (int i = 0; i < bars.size(); i++) {
			final Component bar = bars.get(i);
			if (bar == menuBar || bar.getName() == null) {
				continue;
			}
			final JCheckBoxMenuItem item = new JCheckBoxMenuItem(bar.getName(), bar.isVisible());
			item.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					bar.setVisible(item.isSelected());
				}
			});
			menu.add(item);
		}
	}

	/** The menu of recent files, or null when the window has no "Recent" action. */
	public RecentMenu getRecentMenu() {
		return recentMenu;
	}

	/** Puts a file first in the recent menu. */
	public void addRecent(String location) {
		if (recentMenu != null) {
			recentMenu.addRecent(location);
		}
	}

	/** Sets the component that gets the focus when the window is activated. */
	public void setMainFocus(Component c) {
		addAppFocus(c, false);
	}

	/** Adds a tool bar in a new row. */
	public void addToolbar(Toolbar bar) {
		addToolbar(bar, new ToolbarConstraints(nextRow++, 0));
	}

	/** Adds a tool bar at the given place. */
	public void addToolbar(Toolbar bar, ToolbarConstraints c) {
		getToolbarContainer().addToolbar(bar, c);
	}

	/** Sets the status bar. */
	public void addStatusbar(Statusbar bar) {
		setStatusbar(bar);
	}

	/** The name of the file shown, or null. */
	public String getFileName() {
		return fileName;
	}

	/** Sets the name of the file shown; it is also the title's suffix. */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/** Stops a running load; the base does nothing. */
	public void stop() {
	}

	/** Called when the window loses the focus; the base does nothing. */
	public void focusLost() {
	}
}
