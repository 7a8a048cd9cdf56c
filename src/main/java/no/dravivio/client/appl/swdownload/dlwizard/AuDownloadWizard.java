/*
 * Runs a modal wizard that picks a repository file and downloads it to one network element, moving
 * through a repository page, a settings page, a summary page and then a progress page. The pages
 * and this class share state through the wizard environment under keys such as "thread", "NE",
 * "AuSWDownloadMBean", "DDS" and "Config". Finish queues the download start on a background
 * AppThread and, once it succeeds, registers a status listener that drives the progress page.
 * Cleaning up the parent window disposes the wizard, and the wizard's own cleanUp detaches the
 * listener, the parent hook and the thread.
 */
package no.dravivio.client.appl.swdownload.dlwizard;

import no.dravivio.bs.swdl.AuSWDownloadMBean;
import no.dravivio.bs.swdl.DownloadDataSet;
import no.dravivio.bs.swdl.DownloadModuleId;
import no.dravivio.bs.swdl.SoftwareEntry;
import no.dravivio.client.appl.swdownload.deploy.DCSummaryPage;
import no.dravivio.client.gui.AppOperation;
import no.dravivio.client.gui.AppThread;
import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.client.gui.wizard.ProgressPage;
import no.dravivio.client.gui.wizard.Wizard;
import no.dravivio.client.gui.wizard.WizardPage;
import no.dravivio.client.util.GUIMOID;
import no.dravivio.common.Env;
import no.dravivio.common.ICleanUp;
import no.dravivio.common.IStatusFeedback;
import no.dravivio.common.resource.ResourceService;
import no.dravivio.mgt.MOID;

public class AuDownloadWizard extends Wizard {

	public static final String TITLE = "Radio Link NE Download wizard";

	private AuRepositoryPage repositoryPage = new AuRepositoryPage();
	private AuSettingsPage settingsPage = new AuSettingsPage();
	private DCSummaryPage summaryPage = new DCSummaryPage("Summary",
			"Download summary",
			"The file '%Name%%Version%' will now be downloaded to the network element: %NELabel%.\n"+
			"%FileSize% %Restart% %SwitchBank% %DownloadTime% %ActivationTime% %CommitTime% %AdditionalText% \n\n"+
			"Please note that simultaneous downloads over DCC can clog the communication channel"+
			" and result in timeout problems.\n\n\n"+
			"Press Finish to start download.", this );

	private ProgressPage progressPage =
		new ProgressPage( "Download Progress", "You can safely close this "
			+ "wizard now and watch the progress in the NE Maintenance window." );

	/**
	 * Background worker shared with the pages through the "thread" environment key; it is started
	 * in initUI and shut down in cleanUp.
	 */
	private AppThread thread = new AppThread( "AU SWDL Wizard", 2 );
	/**
	 * True from Finish until startDownload reports failure; cancel reads it to decide whether the
	 * server-side initialization must be cancelled.
	 */
	private boolean downloading = false;
	private DesktopWindow parentWindow;

	/**
	 * Registered on the parent window so that cleaning up the parent disposes this wizard; cleanUp
	 * unregisters it again.
	 */
	private ICleanUp parentCloseCleanUp = new ICleanUp() {
		@Override
		public void cleanUp() {
			dispose();
		}
	};

	private AuDownloadWizard( String title, DesktopWindow parent, boolean modal) {
		super( title, parent, modal );
		setConfigMode( 1, 1 );
	}

	/**
	 * The parent DesktopWindow is set to null in the super call so this
	 * window is not a child of the given parent; the parent is only used
	 * to dispose this wizard when the parent is cleaned up.
	 * @param ne
	 */
	public AuDownloadWizard(MOID ne, DesktopWindow parent) {
	    this("Radio Link NE Download wizard - " + GUIMOID.getInstance( ne ).getLabel(), null, true);
	    parentWindow = parent;
	    parentWindow.addCleanUp(parentCloseCleanUp);
	}

	@Override
	public void initUI() {
		super.initUI();

		// Published before the pages run, because the repository page reads "thread" to queue its
		// listing operations.
		setEnv( "thread", thread );

		setWelcomeText(
			"Welcome to the Radio Link NE Download wizard",

			"This wizard will guide you through the steps to download software,\n" +
			"configuration or licenses to a network element. The first page will let\n" +
			"you select a file from a repository. If you do not find the software you\n" +
			"want to download you can add new software to the repository by running\n" +
			"the Package Installer. The second page will show you details and\n" +
			"sometimes additional options for your download.\n\n" +
			"Click Next to continue." );

		setImage( ResourceService.getInstance().getImage( "wizard/Deploy.gif" ) );
		setCaptionIcon( ResourceService.getInstance().getImage( "CaptionIcon.gif" ) );

		WizardPage[] pages =
			{ repositoryPage, settingsPage, summaryPage };
		setPages( pages );
		setProgressPage( progressPage );
		setDefaultCloseOperation( DISPOSE_ON_CLOSE );

		thread.start();
	}

	// Wizard page callback
	@Override
	protected void finish() {
		super.finish();
		downloading = true;
		
		final MOID ne = (MOID) getEnv("NE");
		final AuSWDownloadMBean swdl = (AuSWDownloadMBean)getEnv("AuSWDownloadMBean");
		// Drops any earlier registration of the same feedback object; it is registered again only
		// after startDownload succeeds.
		swdl.removeStatusListener(downloadFeedback);

		// Two steps are shown; the first is ticked now, and status code 7 in the feedback ticks on
		// to the next one.
		progressPage.setList( new String[] { "Initialization", "Download" } );
		progressPage.setProgress( 0 );
		progressPage.tickNext( 1 );
		getCancelButton().setEnabled( true );

		// The remote start runs on the AppThread rather than the caller's thread; on failure
		// downloading is reset so a later cancel still calls cancelInit.
		thread.addOp(
			new AppOperation() {
				@Override
				public Object execute() {
					DownloadDataSet dataset = (DownloadDataSet) getEnv("DDS");

					if (swdl.startDownload(dataset)) {
						swdl.addStatusListener(ne, downloadFeedback);
						return SUCCESS;
					} else {
						appContext.error("Start download failed!");
						downloading = false;
						return ERROR;
					}
				}
			} );
	}

	/**
	 * Status texts go straight to the progress page and setStatusProgress is ignored, so the bar
	 * moves only on "REFRESH" events.
	 */
	IStatusFeedback downloadFeedback = new IStatusFeedback() {
		public void setStatusText(String status) {
			progressPage.setText(status);
		}

		public void setStatusText(String status, int mode) {
			progressPage.setText(status);
		}

		public void setStatusProgress(int value) { }

		// Acts only on "REFRESH" with a non-null SoftwareEntry; status 2 fills the bar, status 7
		// fills it and ticks the next step, otherwise a progress of 40 sets the bar to 40 and a
		// negative one leaves it unchanged.
		public void setStatus(Object name, Object value) {
			if("REFRESH".equals(name)) {
				SoftwareEntry entry = (SoftwareEntry)value;
				if(entry != null) {					
					String addInfo = entry.getAdditionalStatusInfo();
					progressPage.setText(addInfo);
					if(entry.getStatusInt() == 2) {
						progressPage.setProgress(100);
					} else if(entry.getStatusInt() == 7) {
						progressPage.setProgress(100);					
						progressPage.tickNext(1);
					} else if(entry.getProgress() >= 0) {
						progressPage.setProgress(entry.getProgress());	
					}
				}
			}
		}
	};

	@Override
	public void cleanUp() {
		super.cleanUp();
		
		// Unhooked before the thread stops, so a later parent cleanup does not call dispose on
		// this wizard a second time.
		parentWindow.removeCleanUp(parentCloseCleanUp);

		AuSWDownloadMBean swdl = (AuSWDownloadMBean)getEnv("AuSWDownloadMBean");
		swdl.removeStatusListener(downloadFeedback);

		thread.cleanUp();
	}

	@Override
	public void setConfig( Env env ) {
		super.setConfig( env );
		// Kept under "Config" as well, so getConfig can merge it back in.
		setEnv( "Config", env );
	}

	@Override
	public Env getConfig() {
		// Starts from the superclass config, or a new Env if that is null, then calls copy with
		// the Env stored under "Config".
		Env env = super.getConfig();
		if ( env == null )
			env = new Env();
		Env cfg = (Env) getEnv( "Config" );
		env.copy( cfg );
		return env;
	}

	@Override
	public String getContext( String id ) {
		// Environment values take precedence as strings; a missing key or null value falls back to
		// the superclass context.
		Object data = getEnv( id );
		if( data != null )
			return data.toString();
		else
			return super.getContext( id );
	}

    protected void cancel() {
        // Before Finish, or after a failed start, the server may hold an initialized download that
        // must be cancelled; once downloading, the plain cancel is used.
        if(!downloading)
        	cancelInit();
        super.cancel();
    }

	public void cancelInit() {
		// Runs on its own thread so the remote cancel does not block the caller; it does nothing
		// when no "DDS" data set exists yet.
		Thread t = new Thread(new Runnable(){
			public void run(){
				DownloadDataSet ds = (DownloadDataSet) getEnv("DDS");
				if (ds != null){
					AuSWDownloadMBean swdl = (AuSWDownloadMBean)getEnv("AuSWDownloadMBean");
					DownloadModuleId id = (DownloadModuleId) ds.get("DownloadModuleId");
					SoftwareEntry entry = (SoftwareEntry) ds.get("SoftwareEntry");
					swdl.cancelDownload(id, entry);
				}
			}
		});
		t.start();
	}

}
