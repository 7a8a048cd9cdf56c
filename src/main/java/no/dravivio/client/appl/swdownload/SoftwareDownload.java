package no.dravivio.client.appl.swdownload;

import javax.swing.JComponent;

import no.dravivio.bs.BSLookup;
import no.dravivio.bs.swdl.DownloadModuleId;
import no.dravivio.bs.swdl.SWDownloadMBean;
import no.dravivio.bs.swdl.SoftwareEntry;
import no.dravivio.client.appl.swdownload.op.NeSelectOp;
import no.dravivio.client.gui.AppOperation;
import no.dravivio.mgt.MOID;

/**
 * Software download window of the network elements, with script download.
 */
public class SoftwareDownload extends AbstractSoftwareDownload {

	private static final long serialVersionUID = 1L;

	/** Class of the download service object on the management server. */
	public static final String SERVICE_CLASS = "no.dravivio.bs.swdl.SWDownload";

	/** The download service. */
	public static SWDownloadMBean swDownload;

	/** Module of the update policy (listed when the equipment has feature 0x20). */
	public static final DownloadModuleId updatePolicyModule = AuSoftwareDownload.updatePolicyModule;

	/** Module of the download progress (listed when the equipment has feature 0x80). */
	public static final DownloadModuleId progressModule = AuSoftwareDownload.progressModule;

	private NEModulePanel neModulePanel;
	private DestinationPanel destinationPanel;

	/**
	 * Builds the window.
	 */
	public void initUI() {
		if (swDownload == null) {
			swDownload = (SWDownloadMBean) BSLookup.createProxy(BSLookup.queryOne(new MOID(SERVICE_CLASS, null, null)));
		}
		neModulePanel = new NEModulePanel(getApplicationContext());
		destinationPanel = new DestinationPanel(this);
		super.initUI();
		setTitle("Software Download");
	}

	protected String[] getActionNames() {
		return SoftwareDownloadApplicationContext.ACTIONS;
	}

	protected JComponent getModuleComponent() {
		return neModulePanel;
	}

	protected void refreshStatus(SoftwareEntry entry) {
		neModulePanel.refreshStatus(entry);
	}

	protected AppOperation createNeSelectOp(MOID ne) {
		return new NeSelectOp(this, ne);
	}

	/** @return the destination (module list) panel */
	public DestinationPanel getDestinationPanel() {
		return destinationPanel;
	}

	/** @return the module panel */
	public NEModulePanel getNeModuleUI() {
		return neModulePanel;
	}

	/** @return the download service */
	public SWDownloadMBean getSWDownloadMBean() {
		return swDownload;
	}
}
