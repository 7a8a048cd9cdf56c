package no.dravivio.client.appl.swdownload;

import no.dravivio.bs.swdl.DownloadModuleId;
import no.dravivio.client.appl.swdownload.op.AuSelectOp;

/**
 * List of the download modules of the selected radio-link network element.
 */
public class AuDestinationPanel extends DestinationPanel {

	private static final long serialVersionUID = 1L;

	/** Names of the module types, indexed by DownloadModuleId.getType(). */
	public static String[] typeNames = {"network release", "software", "firmware", "license", "device", "configuration",
			"script", "update policy", "progress"};

	private AuSoftwareDownload app;

	/**
	 * Constructor
	 * @param app the window
	 */
	public AuDestinationPanel(AuSoftwareDownload app) {
		super(null);
		this.app = app;
	}

	/**
	 * Queues the selection of the module.
	 * @param moduleId the module
	 */
	@Override
	protected void moduleSelected(DownloadModuleId moduleId) {
		app.showModulePanel(moduleId == AuSoftwareDownload.updatePolicyModule);
		app.getApplicationContext().addOp(new AuSelectOp(moduleId, app, true));
	}
}
