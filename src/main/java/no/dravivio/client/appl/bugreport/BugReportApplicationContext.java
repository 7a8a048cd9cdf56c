package no.dravivio.client.appl.bugreport;

import no.dravivio.client.gui.template.CommonWindowApplicationContext;

/**
 * Application context of the bug report tool; the errors its modules report are shown to the user.
 */
public class BugReportApplicationContext extends CommonWindowApplicationContext {

	/** Action names passed to BugReport.initUI. */
	public static String[] ACTIONS = {"Close"};

	public BugReportApplicationContext() {
		super("BugReport", BugReport.class);
	}

	/**
	 * Registers the actions listed in ACTIONS.
	 */
	public void initialize() {
		addActions(ACTIONS);
	}

	/**
	 * Logs the error and shows its message.
	 */
	public void error(String msg, Throwable t) {
		super.error(msg, t);
		showErrorDialog(msg);
	}
}
