package no.dravivio.client.appl.runningconfig;

import no.dravivio.client.gui.sdi.cmd.WordWrapAction;
import no.dravivio.client.gui.template.CommonWindowApplicationContext;

/**
 * Application context of the TMN running-configuration viewer.
 */
public class RunningConfigApplicationContext extends CommonWindowApplicationContext {

	/** Action names passed to RunningConfig.initUI. */
	public static String[] ACTIONS = {"Close", "Save", "SaveAs", "Refresh"};

	public RunningConfigApplicationContext() {
		super("RunningConfig", RunningConfig.class);
	}

	/**
	 * Registers the window actions and word wrap (View menu).
	 */
	public void initialize() {
		addActions(ACTIONS);
		add(new WordWrapAction());
	}
}
