package no.dravivio.client.appl.swdownload;

import javax.swing.JComponent;

import no.dravivio.bs.BSLookup;
import no.dravivio.bs.swdl.AuSWDownloadMBean;
import no.dravivio.bs.swdl.DownloadModuleId;
import no.dravivio.bs.swdl.SoftwareEntry;
import no.dravivio.client.appl.swdownload.op.AuNeSelectOp;
import no.dravivio.client.gui.AppOperation;
import no.dravivio.mgt.MOID;

/**
 * NE maintenance window of the radio-link network elements: software, configuration and licence
 * download, upload, restart and rescheduling.
 */
public class AuSoftwareDownload extends AbstractSoftwareDownload {

	private static final long serialVersionUID = 1L;

	/** Class of the download service object on the management server. */
	public static final String SERVICE_CLASS = "no.dravivio.bs.swdl.AuSWDownload";

	/** The download service. */
	public static AuSWDownloadMBean swDownload;

	/** Module of the update policy (listed when the equipment has feature 0x20). */
	public static final DownloadModuleId updatePolicyModule = new DownloadModuleId(null, "Update policy", 7, false);

	/** Module of the download progress (listed when the equipment has feature 0x80). */
	public static final DownloadModuleId progressModule = new DownloadModuleId(null, "Download progress", 8, false);

	private AuNEModulePanel neModulePanel;
	private AuDestinationPanel destinationPanel;

	/**
	 * Builds the window.
	 */
	public void initUI() {
		if (swDownload == null) {
			swDownload = (AuSWDownloadMBean) BSLookup.createProxy(BSLookup.queryOne(new MOID(SERVICE_CLASS, null, null)));
		}
		neModulePanel = new AuNEModulePanel(this);
		destinationPanel = new AuDestinationPanel(this);
		super.initUI();
		setTitle("NE Maintenance");
	}

	protected String[] getActionNames() {
		return AuSoftwareDownloadApplicationContext.ACTIONS;
	}

	protected JComponent getModuleComponent() {
		return neModulePanel;
	}

	protected void refreshStatus(SoftwareEntry entry) {
		neModulePanel.refreshStatus(entry);
	}

	protected AppOperation createNeSelectOp(MOID ne) {
		return new AuNeSelectOp(this, ne);
	}

	/** @return the destination (module list) panel */
	public AuDestinationPanel getDestinationPanel() {
		return destinationPanel;
	}

	/** @return the module panel */
	public AuNEModulePanel getNeModuleUI() {
		return neModulePanel;
	}

	/** @return the download service */
	public AuSWDownloadMBean getSWDownloadMBean() {
		return swDownload;
	}

	/** @return the module selected last */
	public DownloadModuleId getLastSelectedDownloadId() {
		return neModulePanel.getDownloadModuleId();
	}

	/** @return the download features of the current network element, asked from the equipment */
	public int getDynamicFeatures() {
		MOID ne = getCurrentNE();
		return ne == null ? 0 : swDownload.getDownloadFeatures(ne);
	}
}
