package no.dravivio.client.appl.viewer;

import javax.swing.SwingUtilities;

import no.dravivio.client.gui.ApplicationManager;
import no.dravivio.client.gui.ClosePane;
import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.common.Env;

/**
 * A viewer of a protocol: the application (id <code>cmd</code>, else <code>id</code>) that a
 * browser window runs inside itself to show the protocol's addresses.
 */
public class ProtocolViewer {

	private Protocol protocol;
	private String id;
	private String cmd;
	private DesktopWindow app;

	/**
	 * @param protocol the protocol shown
	 * @param id the viewer id
	 * @param cmd the application id run (null: the viewer id)
	 */
	public ProtocolViewer(Protocol protocol, String id, String cmd) {
		this.protocol = protocol;
		this.id = id;
		this.cmd = cmd;
	}

	/** @return the viewer id. */
	public String getId() {
		return id;
	}

	/** @return the application, or null until created. */
	public DesktopWindow getApp() {
		return app;
	}

	/**
	 * Runs the application inside the browser window (not shown in a frame of its own: the
	 * browser puts its UI in its card panel).
	 * @return the application window, or null when it could not be run
	 */
	public DesktopWindow createApp(Viewer viewer, boolean docked) {
		Env settings = new Env();
		settings.set("titled", "false");
		settings.set("visible", "false");
		app = ApplicationManager.getInstance().runDesktopApplication(viewer, cmd != null ? cmd : id, null, null, settings);
		return app;
	}

	/** @return the close pane around the application, or null. */
	public ClosePane getClosePane() {
		return app == null ? null : (ClosePane) SwingUtilities.getAncestorOfClass(ClosePane.class, app.getUI());
	}
}
