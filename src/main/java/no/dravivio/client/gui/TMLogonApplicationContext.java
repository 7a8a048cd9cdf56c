package no.dravivio.client.gui;

/**
 * The application context of the logon dialog; it holds the dialog's messages.
 */
public class TMLogonApplicationContext extends ApplicationContext {

	/**
	 * Creates the context "TMLogonDialog".
	 */
	public TMLogonApplicationContext() {
		super("TMLogonDialog", TMLogonDialog.class);
	}
}
