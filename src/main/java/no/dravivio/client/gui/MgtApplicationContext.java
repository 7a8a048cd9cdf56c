package no.dravivio.client.gui;

import no.dravivio.client.gui.cmd.ExportLogin;
import no.dravivio.client.gui.cmd.Reconnect;

/**
 * The context of the session commands, without a window (application id "Mgt"):
 * Reconnect and ExportLogin.
 */
public class MgtApplicationContext extends ApplicationContext {

	/**
	 * Creates the context "Mgt".
	 */
	public MgtApplicationContext() {
		super(DesktopConstants.MGT_CONTEXT, null);
	}

	/**
	 * Adds Reconnect and ExportLogin.
	 */
	public void initialize() {
		add(new Reconnect());
		add(new ExportLogin());
	}
}
