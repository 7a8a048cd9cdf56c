/*
 * Runs a two-page install wizard: the user picks a package or configuration file, sees a summary,
 * and on Finish the file is installed by an operation queued on a worker thread. In craft mode the
 * file is copied into a product storage directory. Otherwise its bytes are read fully and inserted
 * into the "swdl" dataview under a subdirectory path. The subdirectory is chosen by extension:
 * ".cdb" goes to "CFG" and anything else to "NR". initUI must run before finish, because it builds
 * the pages and starts the thread that finish queues work on.
 */
package no.dravivio.client.appl.swdownload.wizard;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import no.dravivio.client.appl.swdownload.deploy.DCSummaryPage;
import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.client.gui.wizard.ProgressPage;
import no.dravivio.client.gui.wizard.Wizard;
import no.dravivio.client.gui.wizard.WizardPage;
import no.dravivio.client.util.MgtUtil;
import no.dravivio.common.Env;
import no.dravivio.common.FileUtil;
import no.dravivio.common.Globals;
import no.dravivio.common.ICallback;
import no.dravivio.common.OpThread;
import no.dravivio.common.Operation;
import no.dravivio.common.db.IDataview;
import no.dravivio.common.db.Storage;
import no.dravivio.common.resource.ResourceService;

/**
 * A Deployment Wizard.
 */
public class DeploymentWizard extends Wizard { 
	/** The title for the DeploymentWizard */
	public static final String TITLE = "Package Installer";		
	
	// The Wizard pages
	private FileSelectionPage fileSelectionPage;
	/**
	 * The summary text carries %Name% and %FileType% placeholders, which match the keys the file
	 * selection page stores when a file is picked.
	 */
	private DCSummaryPage summaryPage 
	= new DCSummaryPage("Summary", "A %FileType% will be installed into the management system", 
	"The '%Name%' %FileType% will now be installed. This might take some time depending " + 
	"on the size of the file.\n\nPress Finish to start installation.", this);
	private ProgressPage progressPage = new ProgressPage("Progress", "Package install");

	/**
	 * Started in initUI; finish only queues the install operation on it.
	 */
	private OpThread thread = new OpThread("Package Installer", 1);
	
	/**
	 * Invoked near the end of every install operation when set, before the error check.
	 */
	private ICallback successCallback;
	/**
	 * Read by initUI to decide which filter the selection page lists first; only the boolean
	 * constructor sets it.
	 */
	private boolean deployCDB = false;
	
	/**
	 * Constructor
	 */
	public DeploymentWizard(String title, DesktopWindow parent, boolean modal) {
		super(title, parent, modal); 
		setConfigMode(1, 1);			
	}

	/**
	 * Constructor
	 */
	public DeploymentWizard(boolean deployCDB) {
		this(TITLE, null, true); 
		// Assigned after this(...) returns, so it only affects the pages that initUI builds later.
		this.deployCDB = deployCDB;	
	}

	public void initUI() {
		super.initUI();
		setWelcomeText("Welcome to the Package Installer", 
		"This wizard will help you install software into the management system.\n" +
		"\n" +
		"You will select a package you have received or downloaded from \n" +
		"the suppliers site and add this to the central software \n" +
		"repository. New software for the equipment will then be available \n" +
		"from the Software Download application.\n" +
		"\n" +
		"You can also add equipment configuration files (*.CDB) with this " +
		"wizard.\n\n" +
		"Click Next to continue.");
		setImage(ResourceService.getInstance().getImage("wizard/Deploy.gif"));
		setCaptionIcon(ResourceService.getInstance().getImage("CaptionIcon.gif"));
		
		// Built here rather than in a field initializer because it depends on deployCDB.
		fileSelectionPage = new FileSelectionPage(deployCDB);
		WizardPage[] pages = {fileSelectionPage, summaryPage};
		setPages(pages);
		
		setProgressPage(progressPage);
		

		setDefaultCloseOperation(Wizard.DISPOSE_ON_CLOSE);
		thread.start();
	}	
	
	protected void finish() {
		super.finish();

		progressPage.setList(new String[] { 
				"Initializing",
				"Installing package"
		});
		// Cancel stays disabled until the queued operation re-enables it near its end.
		getCancelButton().setEnabled(false);
		thread.addOp(new Operation() {
			public Object execute() {
				String err=null;
				Exception ex=null;
				
				progressPage.setProgress(10);
				String storageId="swdl";
				String fullFilename=fileSelectionPage.getFileName();
				File f=new File(fullFilename);
				String subDir;
				// The extension check ignores case: "Site.CDB" goes to CFG and "release.zip" goes
				// to NR.
				if(f.getName().toLowerCase().endsWith(".cdb"))
					subDir="CFG";
				else
					subDir="NR";
				if (MgtUtil.isCraft()) {
					File prodRoot = Globals.getProductStorageDir(subDir);
					File target = new File(prodRoot, f.getName());
					progressPage.setProgress(40);
					progressPage.tickNext(1);
					FileUtil.copyFile(f, target, true);
				}
				else {
					// The dataview key is the subdirectory plus the bare file name, e.g.
					// "NR/release.zip"; the source directory is dropped.
					String path=subDir+"/"+f.getName();
					// An empty file gives a zero-length buffer, so the loop is skipped and an
					// empty entry is inserted.
					byte[] data = new byte[(int)f.length()];
					FileInputStream fis=null;
					try{
						fis=new FileInputStream(f);
						int off = 0;
						// read may return fewer bytes than requested, so the loop runs until the
						// buffer is full. A negative count before then is turned into an
						// IOException.
						while (off < data.length) {
							int n = fis.read(data, off, data.length - off);
							if (n < 0) {
								throw new IOException("Unexpected end of file: " + fullFilename);
							}
							off += n;
						}
					} catch (Exception e) {
						err = "Installation failed!";
						ex=e;
					} finally {
						// A close failure also marks the install as failed, overwriting any
						// earlier read error.
						if (fis != null) {
							try { fis.close();
							} catch(IOException e){
								err = "Installation failed!";
								ex=e;
							}
						}
					}
					progressPage.setProgress(40);
					progressPage.tickNext(1);
					// The storage insert is skipped after any read or close error, but progress
					// still advances.
					if (err == null) {
						IDataview dataview= Storage.getInstance().getDataview(storageId);
						dataview.insert(path, data, true);
					}
				}

				progressPage.setProgress(90);				
				progressPage.tickNext(1);
				
				if (successCallback != null) {
					successCallback.call(null);
				}
				
				getCancelButton().setEnabled(true);
				progressPage.setProgress(100);

				// Errors are logged and shown only after progress reaches 100 and cancel is
				// re-enabled.
				if (err!=null) {
					log.error(err,ex);
		    		showErrorDialog(err);
		    		return Operation.ERROR;
				}

				return Operation.SUCCESS;
			}
		});
	}	

	public void cleanUp() {
		super.cleanUp();
		thread.cleanUp();
	}
	
	/**
	 * Keeps the configuration under "Config", the key the file selection page reads and updates
	 * with the last used "Path".
	 */
	public void setConfig(Env env) {
		super.setConfig(env);
		setEnv("Config", env);
	}
	
	public Env getConfig() {
		Env env = super.getConfig();
		
		if (env == null) {
			env = new Env();
		}
		
		// Merges the stored configuration, including the remembered Path, into the base
		// configuration before returning it.
		Env cfg = (Env)getEnv("Config");
		env.copy(cfg);
			
		return env;
	}
	
	/**
	 * Returns a Context
	 */
	public String getContext(String id) {
		// Values stored with setEnv take precedence over the base class context and are converted
		// with toString.
		Object data = getEnv(id);
		
		if (data != null) {
			return data.toString();
		}
		
		return super.getContext(id);		
	}
		
	public void setSuccessCallback(ICallback change) {
		this.successCallback = change;
	}
} // End of DeploymentWizard
