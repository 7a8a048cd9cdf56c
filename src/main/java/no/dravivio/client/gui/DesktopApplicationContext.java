package no.dravivio.client.gui;

/**
 * The application context of the main window (application id "Desktop").
 */
public class DesktopApplicationContext extends ApplicationContext {

	/**
	 * Creates the context "Desktop".
	 */
	public DesktopApplicationContext() {
		super(DesktopConstants.DESKTOP_ID, Desktop.class);
	}
}
