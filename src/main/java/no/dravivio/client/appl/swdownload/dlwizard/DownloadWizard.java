/*
 * A modal wizard with a repository page and a summary page; Finish starts a download of the chosen
 * file to the module stored in the wizard environment. The module, file, network element and
 * service are all read from that environment, which also fills the summary placeholders through
 * getContext. The start call runs on a private AppThread that is started in initUI and cleaned up
 * in cleanUp. Progress then comes back through downloadFeedback while the progress page is shown.
 */
package no.dravivio.client.appl.swdownload.dlwizard;

import no.dravivio.bs.swdl.DownloadDataSet;
import no.dravivio.bs.swdl.SWDownloadMBean;
import no.dravivio.bs.swdl.SoftwareEntry;
import no.dravivio.client.appl.swdownload.deploy.DCSummaryPage;
import no.dravivio.client.gui.AppOperation;
import no.dravivio.client.gui.AppThread;
import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.client.gui.wizard.ProgressPage;
import no.dravivio.client.gui.wizard.Wizard;
import no.dravivio.client.gui.wizard.WizardPage;
import no.dravivio.client.util.GUIMOID;
import no.dravivio.common.IStatusFeedback;
import no.dravivio.common.resource.ResourceService;
import no.dravivio.mgt.MOID;

/**
 * Download wizard of the software download window: choose a file of the repository, then start
 * its download to the module given in the environment ("DownloadModuleId").
 */
public class DownloadWizard extends Wizard {

	private static final long serialVersionUID = 1L;

	private RepositoryPage repositoryPage = new RepositoryPage();
	private DCSummaryPage summaryPage = new DCSummaryPage("Summary", "Download summary",
			"The file '%Name%' will now be downloaded to the network element.\n\nPress Finish to start download.", this);
	private ProgressPage progressPage = new ProgressPage("Download Progress", "");
	private AppThread thread = new AppThread("SWDL Wizard", 2);

	/**
	 * Shows the progress reported by the download service.
	 */
	private IStatusFeedback downloadFeedback = new IStatusFeedback() {
		public void setStatusText(String status) {
			progressPage.setText(status);
		}

		public void setStatusText(String status, int mode) {
			progressPage.setText(status);
		}

		public void setStatusProgress(int value) {
		}

		public void setStatus(Object name, Object value) {
			if ("REFRESH".equals(name) && value != null) {
				SoftwareEntry entry = (SoftwareEntry) value;
				progressPage.setText(entry.getAdditionalStatusInfo());
				// Status 2 or 7 fills the bar; otherwise a negative progress leaves the bar as it
				// was.
				if (entry.getStatusInt() == 2 || entry.getStatusInt() == 7) {
					progressPage.setProgress(100);
				} else if (entry.getProgress() >= 0) {
					progressPage.setProgress(entry.getProgress());
				}
			}
		}
	};

	/**
	 * Constructor
	 * @param ne the network element
	 * @param parent the parent window
	 */
	public DownloadWizard(MOID ne, DesktopWindow parent) {
		super("Download wizard - " + GUIMOID.getInstance(ne).getLabel(), parent, true);
		setConfigMode(1, 1);
	}

	@Override
	public void initUI() {
		super.initUI();
		setEnv("thread", thread);
		setWelcomeText("Welcome to the Download wizard",
				"This wizard will guide you through the steps to download a file\n"
				+ "from the repository to a network element.\n\nClick Next to continue.");
		setImage(ResourceService.getInstance().getImage("wizard/Deploy.gif"));
		setCaptionIcon(ResourceService.getInstance().getImage("CaptionIcon.gif"));
		setPages(new WizardPage[] {repositoryPage, summaryPage});
		setProgressPage(progressPage);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		// The thread must be running before Finish queues the start operation on it.
		thread.start();
	}

	@Override
	protected void finish() {
		super.finish();
		final MOID ne = (MOID) getEnv("NE");
		final SWDownloadMBean swdl = (SWDownloadMBean) getEnv("SWDownloadMBean");
		// Any earlier registration is dropped first, and the listener is added back only once
		// startDownload returns true, so progress comes only from a started download.
		swdl.removeStatusListener(downloadFeedback);
		progressPage.setList(new String[] {"Initialization", "Download"});
		progressPage.setProgress(0);
		progressPage.tickNext(1);
		thread.addOp(new AppOperation() {
			public Object execute() {
				DownloadDataSet dataset = new DownloadDataSet();
				dataset.put("DownloadModuleId", getEnv("DownloadModuleId"));
				dataset.put("SoftwareEntry", getEnv("SoftwareEntry"));
				setEnv("DDS", dataset);
				if (swdl.startDownload(dataset)) {
					swdl.addStatusListener(ne, downloadFeedback);
					return SUCCESS;
				}
				appContext.error("Start download failed!");
				return ERROR;
			}
		});
	}

	@Override
	public void cleanUp() {
		super.cleanUp();
		SWDownloadMBean swdl = (SWDownloadMBean) getEnv("SWDownloadMBean");
		// The service is missing from the environment if it was never set, so the listener is
		// removed only when the service exists; the thread is cleaned up last.
		if (swdl != null) {
			swdl.removeStatusListener(downloadFeedback);
		}
		thread.cleanUp();
	}

	/**
	 * Called when the repository page is entered again from the summary; nothing was prepared on
	 * the server, so there is nothing to cancel.
	 */
	public void cancelInit() {
	}

	@Override
	public String getContext(String id) {
		Object data = getEnv(id);
		// Environment values take precedence over the base context; for example, %Name% in the
		// summary text resolves to getEnv("Name").toString() when that value is set.
		return data != null ? data.toString() : super.getContext(id);
	}
}
