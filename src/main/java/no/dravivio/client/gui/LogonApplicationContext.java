package no.dravivio.client.gui;

/**
 * The application context of the older logon dialog.
 */
public class LogonApplicationContext extends ApplicationContext {

	/**
	 * Creates the context "LogonDialog".
	 */
	public LogonApplicationContext() {
		super("LogonDialog", LogonDialog.class);
	}
}
