package no.dravivio.client.gui;

import no.dravivio.client.gui.cmd.ContextSensitiveHelp;
import no.dravivio.client.gui.cmd.Execute;

/**
 * The context of the system commands, without a window (application id "System"):
 * <code>System.Execute(id:...,params:...)</code> starts an external application.
 */
public class SystemApplicationContext extends ApplicationContext {

	/**
	 * Creates the context "System".
	 */
	public SystemApplicationContext() {
		super(DesktopConstants.SYSTEM_CONTEXT, null);
	}

	/**
	 * Adds Execute and the help action.
	 */
	public void initialize() {
		add(new Execute());
		add(new ContextSensitiveHelp());
	}
}
