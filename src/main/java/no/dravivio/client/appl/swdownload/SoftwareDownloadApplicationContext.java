package no.dravivio.client.appl.swdownload;

import no.dravivio.client.appl.swdownload.cmd.ScriptDownloadAction;
import no.dravivio.client.gui.template.CommonWindowApplicationContext;

/**
 * Application context of the software download window.
 */
public class SoftwareDownloadApplicationContext extends CommonWindowApplicationContext {

	/** Action names passed to SoftwareDownload.initUI. */
	public static String[] ACTIONS = {"Close"};

	public SoftwareDownloadApplicationContext() {
		super("SoftwareDownload", SoftwareDownload.class);
	}

	/**
	 * Registers the window and script download actions.
	 */
	public void initialize() {
		addActions(ACTIONS);
		add(new ScriptDownloadAction());
	}
}
