package no.dravivio.client.appl.swdownload;

import no.dravivio.client.appl.swdownload.cmd.ScriptDownloadAction;
import no.dravivio.client.gui.template.CommonWindowApplicationContext;

/**
 * Application context of the software download window.
 */
public class SoftwareDownloadApplicationContext extends CommonWindowApplicationContext {

	/** Action names passed to SoftwareDownload.initUI. */
	public static String[] ACTIONS = {"Close", "ScriptDownload"};

	public SoftwareDownloadApplicationContext() {
		super("SoftwareDownload", SoftwareDownload.class);
	}

	/**
	 * Registers the window and script download actions; script download stays disabled until a
	 * network element that allows it is selected.
	 */
	public void initialize() {
		addActions(new String[] {"Close"});
		add(new ScriptDownloadAction());
		setActionEnabled(ScriptDownloadAction.class, false);
	}
}
