/*
 * Runs a modal two-page wizard, script repository selection and then a summary, that downloads a
 * script file to a network element and shows progress on a separate page. initUI stores a private
 * AppThread in the environment under "thread" and starts it, so it must run before the pages queue
 * work. finish builds a DownloadDataSet from the selected SoftwareEntry, starts the download
 * through the MBean and, on success, registers downloadFeedback to drive the progress page. The
 * wizard registers itself as a cleanup hook on the parent desktop window so that closing the
 * parent disposes it. cleanUp undoes that hook, removes the status listener and stops the thread.
 */
package no.dravivio.client.appl.swdownload.dlwizard;

import no.dravivio.bs.swdl.DownloadDataSet;
import no.dravivio.bs.swdl.DownloadModuleId;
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
import no.dravivio.common.Env;
import no.dravivio.common.ICleanUp;
import no.dravivio.common.IStatusFeedback;
import no.dravivio.common.resource.ResourceService;
import no.dravivio.mgt.MOID;

/**
 * ScriptDownloadWizard
 *
 */
public class ScriptDownloadWizard extends Wizard
{
    public static final String TITLE="Script Download wizard";

    private ScriptRepositoryPage repositoryPage=new ScriptRepositoryPage();
    private DCSummaryPage summaryPage=new DCSummaryPage("Summary","Download summary","The file '%Name%' will now be downloaded to the network element.\n\nPress Finish to start download.",this);

    private ProgressPage progressPage = new ProgressPage("Download Progress","");

    /**
     * Started in initUI and released in cleanUp; the 2 is passed through as it stands.
     */
    private AppThread thread=new AppThread("CLI Script Download Wizard",2);
    /**
     * Set to true when finish begins and back to false if the start fails; cancel uses it to
     * decide whether cancelInit runs.
     */
    private boolean downloading=false;

    private DesktopWindow parentWindow;
    private ICleanUp parentCloseCleanUp = new ICleanUp() {
        public void cleanUp() {
            dispose();
        }
    };

    private ScriptDownloadWizard(String title, DesktopWindow parent, boolean modal)
    {
        super(title, parent, modal);
        setConfigMode(1,1);
    }

    public ScriptDownloadWizard(MOID ne, DesktopWindow parent)
    {
        // Passing null as the owner means the desktop window is tied to the wizard only through
        // the cleanup hook registered below.
        this("Script Download wizard - "+GUIMOID.getInstance(ne).getLabel(),null,true);
        parentWindow=parent;
        parentWindow.addCleanUp(parentCloseCleanUp);
    }

    @Override
    public void initUI()
    {
        super.initUI();

        setEnv("thread",thread);
        setWelcomeText("Welcome to the Script Download wizard","This wizard will guide you through the steps to download a scipt file \nto a network element. The first page will let you select a file from a repository.\nIf you do not find the file you want to download you can add a new file to the \nrepository by running the Package Installer.The second page will show you details and\nsometimes additional options for your download.\n\nClick Next to continue.");
        setImage(ResourceService.getInstance().getImage("wizard/Deploy.gif"));
        setCaptionIcon(ResourceService.getInstance().getImage("CaptionIcon.gif"));

        WizardPage[] pages={repositoryPage,summaryPage};
        setPages(pages);
        setProgressPage(progressPage);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        thread.start();
    }



    @Override
    protected void finish()
    {
        super.finish();

        // Set before the operation is queued, so a cancel during start-up skips cancelInit.
        downloading=true;

        MOID ne = (MOID)getEnv("NE");
        SWDownloadMBean swdl = (SWDownloadMBean)getEnv("SWDownloadMBean");
        // Drops any earlier registration of downloadFeedback before a new start is attempted.
        swdl.removeStatusListener(downloadFeedback);
        progressPage.setList(new String[]{"Initialization","Download"});
        progressPage.setProgress(10);
        // The progress list has two steps, and tickNext moves the page onto the download step.
        progressPage.tickNext(1);
        getCancelButton().setEnabled(true);
        thread.addOp( new AppOperation() {
            @Override
            public Object execute()
            {
                DownloadDataSet dataset = new DownloadDataSet();

                SoftwareEntry se = (SoftwareEntry) getEnv("SoftwareEntry");
                dataset.put("SoftwareEntry",se);
                // The module id is built from the NE with the name "Script", type 6 and false, and
                // the dataset is also kept under "DDS".
                DownloadModuleId id = new DownloadModuleId(ne,"Script",6,false);
                dataset.put("DownloadModuleId",id);
                setEnv("DDS", dataset);


                // The listener is attached only after the start succeeds; a failure logs an error,
                // clears downloading and returns ERROR.
                if( swdl.startDownload(dataset) )
                {
                    swdl.addStatusListener(ne,downloadFeedback);
                    return SUCCESS;
                }
                else
                {
                    appContext.error("Start download failed!");
                    downloading=false;
                    return ERROR;
                }
            }
        });
    }


    /**
     * Status texts go straight to the progress page, plain progress values are ignored, and a
     * "REFRESH" entry drives the bar. Status 2 sets 100, and status 7 sets 100 and advances the
     * step. Otherwise a non-negative progress value is used, so an entry with progress 40 shows 40
     * and one with -1 leaves the bar unchanged.
     */
    IStatusFeedback downloadFeedback = new IStatusFeedback() {
        public void setStatusText(String status) {
            progressPage.setText( status );
        }

        // The mode argument is ignored.
        public void setStatusText(String status, int mode) {
            progressPage.setText( status );
        }

        public void setStatusProgress(int value) {}

        public void setStatus(Object name, Object value) {
            if("REFRESH".equals(name)) {
                SoftwareEntry entry = (SoftwareEntry)value;
                if(entry != null) {
                    String addInfo = entry.getAdditionalStatusInfo();
                    progressPage.setText(addInfo);
                    if(entry.getStatusInt()== 2) {
                        progressPage.setProgress(100);
                    } else if(entry.getStatusInt()==7) {
                        progressPage.setProgress(100);
                        progressPage.tickNext(1);
                    } else if(entry.getProgress()>=0) {
                        progressPage.setProgress(entry.getProgress());
                    }
                }
            }
        }
    };

    @Override
    public void cleanUp() {
        // The parent hook is removed first, so the parent no longer calls dispose on this wizard,
        // and then the feedback listener and the thread are released.
        super.cleanUp();
        //Removeing Window listener
        parentWindow.removeCleanUp(parentCloseCleanUp);
        //Removeing Status Listener
        SWDownloadMBean swdl = (SWDownloadMBean)getEnv("SWDownloadMBean");
        swdl.removeStatusListener(downloadFeedback);
        thread.cleanUp();
    }

    @Override
    protected void cancel()
    {
        // cancelInit runs only when no download has started; super.cancel runs in both cases.
        if(!downloading)
        {
            cancelInit();
        }
        super.cancel();
    }

    /**
     * Called when the wizard is cancelled before a download has started.
     * Does nothing here.
     */
    public void cancelInit()
    {
    }

    @Override
    public void setConfig(Env env) {
        super.setConfig(env);
        // Also keeps the Env under "Config" so getConfig can copy it back into the result.
        setEnv("Config",env);
    }

    @Override
    public Env getConfig() {
        // Starts from the inherited configuration, or a new Env if there is none, and copies the
        // stored "Config" values into it.
        Env env=super.getConfig();
        if(env==null) {
            env=new Env();
        }
        Env cfg=(Env)getEnv("Config");
        env.copy(cfg);
        return env;
    }

    /**
     * Returns the textual form of the environment value stored under the given id,
     * or the inherited context if there is none.
     *
     * @return string
     */
    @Override
    public String getContext(String id)
    {
        Object data = getEnv(id);
        if(data!=null) {
            return data.toString();
        }
        return super.getContext(id);
    }


}
