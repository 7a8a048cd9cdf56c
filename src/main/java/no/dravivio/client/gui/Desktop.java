package no.dravivio.client.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JDesktopPane;

import no.dravivio.client.gui.configuration.builderplugins.MenuBarBuilder;
import no.dravivio.client.gui.configuration.builderplugins.StatusBarBuilder;
import no.dravivio.client.gui.configuration.builderplugins.ToolbarBuilder;
import no.dravivio.common.Env;

/**
 * The main window of the program (application "Desktop"). Its menu bar, tool bar and status bar
 * are built from the desktop configuration files in the configuration folder
 * (DesktopMenubar.xml, DesktopToolbar.xml, DesktopStatusbar.xml; a copy in the folder of the
 * start id is preferred). Docked applications are shown in its desktop pane.
 */
public class Desktop extends DesktopWindow {

	/** The file names of the desktop configuration. */
	public static final String MENUBAR_FILE = "DesktopMenubar.xml";
	/** See {@link #MENUBAR_FILE}. */
	public static final String TOOLBAR_FILE = "DesktopToolbar.xml";
	/** See {@link #MENUBAR_FILE}. */
	public static final String STATUSBAR_FILE = "DesktopStatusbar.xml";

	private static Desktop instance;

	private JDesktopPane desktopPane = new JDesktopPane();
	private boolean ifExit = true;
	private boolean closing = false;

	/**
	 * Creates the desktop; it becomes the instance.
	 */
	public Desktop() {
		instance = this;
		setId("Desktop");
		setTitle(Env.getInstance().getString("SYSTEM.NAME", "Desktop"));
	}

	/**
	 * The desktop, or null when none is open.
	 */
	public static Desktop getInstance() {
		return instance;
	}

	/**
	 * Builds the menu bar, tool bar and status bar from the configuration and the desktop pane.
	 */
	public void initUI() {
		Object menubar = ConfigurationReader.read(new MenuBarBuilder(), MENUBAR_FILE);
		if (menubar instanceof AxxMenuBar) {
			getToolbarContainer().addToolbar((AxxMenuBar) menubar, new ToolbarConstraints(0, 0));
		}
		Object toolbar = ConfigurationReader.read(new ToolbarBuilder(), TOOLBAR_FILE);
		if (toolbar instanceof Toolbar) {
			getToolbarContainer().addToolbar((Toolbar) toolbar, new ToolbarConstraints(1, 0));
		}
		Object statusbar = ConfigurationReader.read(new StatusBarBuilder(), STATUSBAR_FILE);
		if (statusbar instanceof Statusbar) {
			setStatusbar((Statusbar) statusbar);
		} else {
			setStatusbar(new Statusbar("Status"));
		}
		desktopPane.setPreferredSize(new Dimension(900, 600));
		getContentPane().add(desktopPane, BorderLayout.CENTER);
	}

	/** The pane docked applications are shown in. */
	public JDesktopPane getDesktopPane() {
		return desktopPane;
	}

	/**
	 * Closes every application and the desktop.
	 */
	public void dispose() {
		if (closing) {
			return;
		}
		closing = true;
		if (ApplicationManager.getInstance() != null) {
			ApplicationManager.getInstance().disposeAll();
		}
		super.dispose();
		if (instance == this) {
			instance = null;
		}
	}

	/**
	 * Closes the desktop; exit tells whether the program ends after it (see getIfExit).
	 */
	public void dispose(boolean exit) {
		ifExit = exit;
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		dispose();
	}

	/** Whether the program ends when the desktop closes. */
	public boolean getIfExit() {
		return ifExit;
	}

	/**
	 * Ends the session: closes the desktop and ends the program.
	 */
	public void shutdown() {
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		dispose();
		Client.exit();
	}
}
