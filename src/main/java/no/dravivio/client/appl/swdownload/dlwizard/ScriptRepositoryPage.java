/*
 * Shows the script files held in a file transfer repository as a single-selection wizard table and
 * passes the chosen entry to later pages through the wizard environment. Each time the page is
 * shown it queues getRepOp on the shared AppThread. That operation resolves the File Transfer
 * service for the equipment MOID, reports whether the internal or external server is used, and
 * fills the table from getScriptsList. The add-file button opens a ScriptDeploymentWizard whose
 * success callback queues the same reload. Leaving the page saves the table layout and publishes
 * the selection.
 */
package no.dravivio.client.appl.swdownload.dlwizard;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import no.dravivio.bs.swdl.SWDownloadMBean;
import no.dravivio.bs.swdl.SoftwareEntry;
import no.dravivio.client.appl.swdownload.wizard.ScriptDeploymentWizard;
import no.dravivio.client.gui.AppOperation;
import no.dravivio.client.gui.AppThread;
import no.dravivio.client.gui.AxxScrollPane;
import no.dravivio.client.gui.AxxSpace;
import no.dravivio.client.gui.table.AxxTable;
import no.dravivio.client.gui.table.AxxTableColumnModel;
import no.dravivio.client.gui.table.AxxTableModel;
import no.dravivio.client.gui.table.TableManager;
import no.dravivio.client.gui.wizard.WizardPage;
import no.dravivio.client.util.Filter;
import no.dravivio.common.Env;
import no.dravivio.common.ICallback;
import no.dravivio.common.Logger;
import no.dravivio.common.swdl.FileTransferService;
import no.dravivio.im.IMLookup;
import no.dravivio.mgt.MOID;

/**
 * Wizard page listing the script files in the repository.
 */
public class ScriptRepositoryPage extends WizardPage {
    private static final long serialVersionUID = -742238960461633962L;

    private Logger log = Logger.getLogger(getClass());
    private JPanel panel = new JPanel(new GridBagLayout());
    private AxxTableModel model = new AxxTableModel();
    private AxxTable table = new AxxTable(model);
    private AxxScrollPane scrollPane = new AxxScrollPane(table);

    private SWDownloadMBean swdl;

    private JLabel infoLabel = new JLabel();
    private JButton pkgInsButton;
    /**
     * Read once from the global Env in the constructor and used for every File Transfer service
     * lookup.
     */
    private MOID moid;

    public ScriptRepositoryPage() {
	super(
		"Select from repository",
		"Select the file you want to download to the network element");
	moid = (MOID) Env.getInstance().getObject("EQUIPMENT.MOID");
	init();
	add(panel);
    }

    /**
     * Passed to ScriptDeploymentWizard as its success callback, so a successful upload queues the
     * same reload that runs when the page is shown.
     */
    ICallback refreshCallback = new ICallback() {
	public void call(Object data) {
	    AppThread thread = (AppThread) getEnv("thread");
	    thread.addOp(getRepOp);
	}
    };

    public void init() {
	panel.setLayout(new GridBagLayout());

	table.installDefaultCells();
	scrollPane.setPreferredSize(new Dimension(500, 190));
	panel.add(
		scrollPane,
		new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH,
			new Insets(0, 0, 0, 0), 0, 0));

	pkgInsButton = new JButton("Add file to repository");
	pkgInsButton.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		addFilePressed();
	    }
	});
	JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
	buttonPanel.add(pkgInsButton);
	buttonPanel.add(new AxxSpace(30,0));
	buttonPanel.add(infoLabel);
	buttonPanel.setLayout(new GridBagLayout());
	buttonPanel.add(pkgInsButton, new GridBagConstraints(0, 0, 1, 1,
		1.0, 0.0, GridBagConstraints.WEST,
		GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0,
		0));
	buttonPanel.add(new AxxSpace(30, 0), new GridBagConstraints(
		1, 0, 1, 1,
		1.0, 0.0, 
		GridBagConstraints.WEST,
		GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0,
		0));
	buttonPanel.add(infoLabel, new GridBagConstraints(2, 0, 1, 1,
		1.0, 0.0, GridBagConstraints.WEST,
		GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
	panel.add(buttonPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0,
		GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
		new Insets(0, 0, 0, 0), 0, 0));
	
	((AxxTableColumnModel) table.getColumnModel())
		.setFilter(new Filter(0, new String[] { "Name", "Date",
			"Location" }));
	// Loads saved column settings under the same "RepositoryTable" key that
	// pageWillBecomeInvisible stores them under.
	TableManager.getInstance().readTableSettings("RepositoryTable", null, table, true);

	table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	table.setEditable(false);

	table.getSelectionModel().addListSelectionListener(
		new ListSelectionListener() {
		    public void valueChanged(ListSelectionEvent e) {
			// Only enables Next here; getRepOp disables it at the start of each reload, so a new
			// selection is needed after every refresh.
			if (table.getSelectedRow() > -1)
			    getWizard().getNextButton().setEnabled(true);
		    }
		});
    }

    private void addFilePressed() {
	// swdl is assigned in pageWillBecomeVisible, so this handler relies on the page having been
	// shown first.
	Object o = IMLookup.createProxy(swdl.getFileTransferService(moid));
	FileTransferService fts = (FileTransferService) o;
	if (fts == null) {
	    getWizard().showErrorDialog(
		    "Server returned no File Transfer service!\nUnable to add software to repository.");
	} else {
	    // Uploading is offered only for the embedded server, which is started first if it is not
	    // running. For an external server the user is only warned.
	    if (fts.getIsEmbeddedImplementation()) {
		if (!fts.isImplementationRunning()) {
		    try {
			fts.startImplementation();
		    } catch (Exception ex) {
			getWizard().showErrorDialog(
				"Uable to start SSH Server:" + ex.getMessage());
		    }
		}
		ScriptDeploymentWizard wizard = new ScriptDeploymentWizard();
		wizard.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		wizard.initUI();
		wizard.initConfig();
		wizard.setSuccessCallback(refreshCallback);
		wizard.setVisible(true);
	    } else {
		getWizard()
			.showWarningDialog(
				"The File Transfer service used for this NE is external.\nYou need to manually copy " +
				"the files to the external server\nor change the settings to use the internal server.");
	    }
	}
    }

    /**
     * Runs through the AppThread. It clears the table, the status label and the Next button, then
     * rebuilds them from the current service, and returns SUCCESS even when listing fails.
     */
    AppOperation getRepOp = new AppOperation() {
	public Object execute() {
	    FileTransferService fts = null;
	    boolean failed = false;
	    pkgInsButton.setEnabled(false);
	    infoLabel.setText("");
	    getWizard().setCursor(Cursor.WAIT_CURSOR);
	    model.removeAll();
	    getWizard().getNextButton().setEnabled(false);
	    table.setViewText("Getting repository entries...");
	    try {
		Object o = IMLookup.createProxy(swdl
			.getFileTransferService(moid));
		fts = (FileTransferService) o;
	    } catch (Exception ex) {
		log.error("Getting FileTransferService failed!", ex);
	    }

	    List list = null;
	    try {
	    if (fts == null) {
		infoLabel.setText("No File Transfer Service is available!");
	    } else {
		// A stopped server counts as a failure only when its info text is non-null and does not
		// mention "Trivial File Transfer". A null info or a TFTP server still lists as internal
		// and enables adding files.
		if (!fts.isImplementationRunning()) {
		    String implInfo = fts.getImplementationInfo();
		    if (implInfo != null
			    && implInfo.indexOf("Trivial File Transfer") == -1) {
			// Not the TFTP server.
			String msg = "Listing failed due to server communication error. Check the SSH Server settings.";
			table.setViewText(msg);
			infoLabel.setText("Server communication error!");
			failed = true;
		    } else {
			infoLabel.setText("Listing entries from internal server.");
			pkgInsButton.setEnabled(true);
		    }
		} else {
		    if (fts.getIsEmbeddedImplementation()) {
			infoLabel.setText("Listing entries from internal server.");
			pkgInsButton.setEnabled(true);

		    } else {
			infoLabel.setText("Listing entries from external server.");
		    }
		}
	    }

	    // Runs even when failed is set, but the result is then discarded by the check below.
	    list = getScriptsList(fts);
	    } catch (Exception ex) {
		log.error("Checking FileTransferService failed!", ex);
		infoLabel.setText("Server communication error!");
	    }

	    if (list != null && !failed) {
		for (Iterator i = list.iterator(); i.hasNext();) {
		    SoftwareEntry swMod = (SoftwareEntry) i.next();
		    // Only file entries reach the table; other entries returned by the service are
		    // dropped.
		    if(swMod.isFile()) {
			model.add(swMod);
		    }
		}
		if (model.getColumnCount() == 0) {
		    table.setViewText("No software available");
		} else {
		    table.setViewText(null);
		}
	    }
	    
	    getWizard().setCursor(null);
	    return SUCCESS;	    
	}
    };
    
    protected void pageWillBecomeVisible(int step) {
	super.pageWillBecomeVisible(step);
	
	// Coming back from step 2 cancels that step's initialization before the list is reloaded.
	if (getWizard().getPreviousStep() == 2) {
	    ((ScriptDownloadWizard) getWizard()).cancelInit();
	}
	// Must be set before getRepOp is queued, because the operation reads swdl when it runs.
	swdl = (SWDownloadMBean) getEnv("SWDownloadMBean");
	
	
	AppThread thread = (AppThread) getEnv("thread");
	thread.addOp(getRepOp);
    }

    protected void pageWillBecomeInvisible(int step) {
	super.pageWillBecomeInvisible(step);
	TableManager.getInstance().storeTableSettings("RepositoryTable", table, true);
	SoftwareEntry entry = null;
	int row = table.getSelectedRow();
	if (row != -1) {
	    Map map = model.getRow(row);
	    // Table rows are the SoftwareEntry objects added in getRepOp, which is why the row map can
	    // be cast back.
	    entry = (SoftwareEntry) map;
	    setEnv("Name", entry.getName());
	}
	// Always written, so with no selection a null replaces any entry left by an earlier visit,
	// while "Name" keeps its old value.
	setEnv("SoftwareEntry", entry);
    }
    
    private List getScriptsList(FileTransferService fts) {
	ArrayList swList = new ArrayList();
	// A missing service, a null reply and an unparsable reply all yield an empty list rather than
	// null.
	if (fts == null) {
	    return swList;
	}
	String entryType = "SRT";
	String xmlData = fts.retrieveFilesForEquipment(entryType, null, null);
	if (xmlData != null) {
	    Env data = new Env();
	    StringReader sr = new StringReader(xmlData);
	    // The reply is loaded under the key "SRT-null-null", built from the entry type and the two
	    // null filter arguments. A load result of 2 is treated as a parse failure.
	    int r = data.load(sr, entryType + "-" + "null" + "-" + "null");
	    if (r == 2) {
		log.error("Unable to parse result from TFTP server!");
	    } else {
		ArrayList entries = data.getList("entries");
		for(Iterator i = entries.iterator(); i.hasNext(); ) {
		    SoftwareEntry entry = new SoftwareEntry();
		    Env e = (Env) i.next();
		    String ics = e.getString("ics", "");
		    entry.setVersion(ics);
		    // Fields are copied from each parsed entry: "ics" becomes the version, defaulting to
		    // an empty string, and "file" becomes the location. The raw Env is kept as user data.
		    entry.setType(11);
		    // "date" is read as epoch milliseconds. A missing value falls back to the current
		    // time, so an entry without a date shows as listed now, while a stored 0 shows as 1
		    // January 1970.
		    long dateL = e.getLong("date",
			    new Date().getTime());
		    Date date = new Date(dateL);
		    entry.setDate(date);
		    String name = e.getString("name");
		    entry.setName(name);
		    String loc = e.getString("file");
		    entry.setLocation(loc);
		    entry.setUserData(e);
		    swList.add(entry);
		}
	    }
	}
	return swList;
    }


}
