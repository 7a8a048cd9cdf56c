package no.dravivio.client.appl.swdownload;

import no.dravivio.client.appl.swdownload.cmd.AuDownloadAction;
import no.dravivio.client.appl.swdownload.cmd.AuRescheduleAction;
import no.dravivio.client.appl.swdownload.cmd.EditAction;
import no.dravivio.client.appl.swdownload.cmd.RestartAction;
import no.dravivio.client.appl.swdownload.cmd.SwitchBankAction;
import no.dravivio.client.appl.swdownload.cmd.UploadAction;
import no.dravivio.client.gui.template.CommonWindowApplicationContext;

/**
 * Application context of the radio-link NE maintenance window.
 */
public class AuSoftwareDownloadApplicationContext extends CommonWindowApplicationContext {

	/** Action names passed to AuSoftwareDownload.initUI. */
	public static String[] ACTIONS = {"Close", "Download", "Reschedule", "SwitchBank", "Upload", "Restart", "Edit"};

	public AuSoftwareDownloadApplicationContext() {
		super("AuSoftwareDownload", AuSoftwareDownload.class);
	}

	/**
	 * Registers the window and download actions; those of a module stay disabled until a module is
	 * selected.
	 */
	public void initialize() {
		addActions(new String[] {"Close"});
		add(new AuDownloadAction());
		add(new AuRescheduleAction());
		add(new SwitchBankAction());
		add(new UploadAction());
		add(new RestartAction());
		add(new EditAction());
		setActionEnabled(AuDownloadAction.class, false);
		setActionEnabled(SwitchBankAction.class, false);
		setActionEnabled(UploadAction.class, false);
		setActionEnabled(EditAction.class, false);
	}
}
