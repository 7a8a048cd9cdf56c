/*
 * Shows a wizard page where the user picks one software file from a repository in a
 * single-selection table, can add files through a deployment wizard, and passes the chosen entry
 * on to later pages. When the page becomes visible it reads the download MBean and module id from
 * the wizard environment and queues getRepOp on the shared AppThread. That operation clears the
 * table, fetches the entries and checks the file transfer service to set the info label and the
 * add button, then fills the table with file entries. A successful deployment queues the same
 * operation again through refreshCallback. When the page is left, it saves the table settings and
 * puts the selected entry and its name into the environment.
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import no.dravivio.bs.swdl.DownloadModuleId;
import no.dravivio.bs.swdl.SWDownloadMBean;
import no.dravivio.bs.swdl.SoftwareEntry;
import no.dravivio.client.appl.swdownload.wizard.DeploymentWizard;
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
import no.dravivio.client.util.MgtUtil;
import no.dravivio.common.Env;
import no.dravivio.common.ICallback;
import no.dravivio.common.swdl.FileTransferService;
import no.dravivio.im.IMLookup;
import no.dravivio.mgt.MOID;

public class RepositoryPage extends WizardPage
{
    private static final long serialVersionUID = 1272054815818370064L;

    private JPanel panel=new JPanel(new GridBagLayout());
    private AxxTableModel model = new AxxTableModel();
    private AxxTable table = new AxxTable(model);
    private AxxScrollPane scrollPane = new AxxScrollPane(table);
    /**
     * Both are read from the wizard environment each time the page becomes visible and stay null
     * until then, so addFilePressed and getRepOp depend on the page having been shown first.
     */
    private DownloadModuleId module;
    private SWDownloadMBean swdl;
    private JLabel infoLabel=new JLabel();
    /**
     * Enabled by getRepOp only when the listing is served by the internal server.
     */
    private JButton pkgInsButton;
    private JCheckBox macBox;

    public RepositoryPage()
    {
        super("Select from repository","Select the file you want to download to the network element");
        MOID moid = (MOID)Env.getInstance().getObject("EQUIPMENT.MOID");
        // The equipment MOID comes from the global Env, and the result of feature "model_1_5_2"
        // decides whether the MAC checkbox is laid out at all.
        boolean supported = MgtUtil.getInstance().getMgtService().getFeatures(moid,false).isEnabled("model_1_5_2");
        init(supported);
        add(panel);
    }

    /**
     * Given to DeploymentWizard as its success callback; it queues getRepOp on the wizard's thread
     * so the table reloads after a file has been added.
     */
    ICallback refreshCallback = new ICallback() {
        public void call(Object data) {
            AppThread thread = (AppThread)getEnv("thread");
            thread.addOp(getRepOp);
        }
    };

    public void init(boolean supported)
    {
        panel.setLayout(new GridBagLayout());
        table.installDefaultCells();
        scrollPane.setPreferredSize(new Dimension(500,190));
        panel.add(scrollPane,new GridBagConstraints(0,0,1,1,1,1,GridBagConstraints.CENTER,GridBagConstraints.BOTH,new Insets(0,0,0,0),0,0));

        pkgInsButton=new JButton("Add file to repository");
        pkgInsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                addFilePressed();
            }
        });
        macBox = new JCheckBox("Overwrite MAC");
        macBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Ticking the box asks for confirmation, and only an explicit No answer unticks it
                // again; unticking needs no confirmation.
                if(macBox.isSelected()) {
                    int value =JOptionPane.showConfirmDialog(null,
                            "Are you sure you would like to overwrite MAC addresses?\n" +
                            "MAC addresses will be changed if the restored CDB \n" +
                            "file comes from another NE.",
                            "Warning",JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
                    if(value == JOptionPane.NO_OPTION) {
                        macBox.setSelected(false);
                    }
                }
            }
        });
        //panel south
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        buttonPanel.add(pkgInsButton);
        buttonPanel.add(new AxxSpace(30,0));
        buttonPanel.add(infoLabel);
        buttonPanel.setLayout(new GridBagLayout());
        // The grid constraints put the button, the spacer and the label in row 0 at columns 0 to
        // 2; the MAC box goes below the label in row 1 only when the feature is supported.
        buttonPanel.add(pkgInsButton,new GridBagConstraints(0,0,1,1,1,0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(0,0,0,0),0,0));
        buttonPanel.add(new AxxSpace(30,0),new GridBagConstraints(1,0,1,1,1,0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(0,0,0,0),0,0));
        buttonPanel.add(infoLabel,new GridBagConstraints(2,0,1,1,1,0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(0,0,0,0),0,0));
        if(supported) {
            buttonPanel.add(macBox,new GridBagConstraints(2,1,1,1,1,0,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,new Insets(0,0,0,0),0,0));
        }
        panel.add(buttonPanel,new GridBagConstraints(0,1,1,1,1,0,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,new Insets(0,0,0,0),0,0));

        ((AxxTableColumnModel) table.getColumnModel()).setFilter(new Filter(0,new String[]{"Name","Version","Date","Location"}));
        // The column filter shows Name, Version, Date and Location, and the saved settings are
        // read under the same "RepositoryTable" key that pageWillBecomeInvisible writes.
        TableManager.getInstance().readTableSettings("RepositoryTable",null,table,true);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setEditable(false);
        // The listener only enables Next, and getRepOp disables it on every reload, so Next stays
        // off until a row is picked after each refresh.
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                if(table.getSelectedRow()>-1) {
                    getWizard().getNextButton().setEnabled(true);
                }
            }
        });

    }

    private void addFilePressed()
    {
        // If the NE's transfer service is missing, the user gets an error. An embedded service is
        // started if it is stopped and then DeploymentWizard opens. An external service only
        // produces a warning.
        Object o = IMLookup.createProxy(swdl.getFileTransferService(module.getNe()));
        FileTransferService fts = (FileTransferService)o;
        if(fts == null) {
            String message = "Server returned no File Transfer service!\n" +
            "Unable to add software to repository.";
            getWizard().showErrorDialog(message);
        } else {
            //Check if it is an embedded FTP service.
            if(fts.getIsEmbeddedImplementation()) {
                if(!fts.isImplementationRunning()) {
                    try {
                        fts.startImplementation();
                    } catch(Exception ex) {
                        // A failure to start is reported, but the deployment wizard below still
                        // opens.
                        getWizard().showErrorDialog("Uable to start SSH Server:" + ex.getMessage());
                    }
                }
                // A module type of 5 switches DeploymentWizard into its CDB deployment mode.
                boolean depolyCDB = module.getType() == 5;
                DeploymentWizard wizard = new DeploymentWizard(depolyCDB);
                wizard.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
                wizard.initUI();
                wizard.initConfig();
                wizard.setSuccessCallback(refreshCallback);
                wizard.setVisible(true);
            } else {
                String message = "The File Transfer service used for this NE is external.\n" +
                "You need to manually copy the files to the external server\n" +
                "or change the settings to use the internal server.";
                getWizard().showWarningDialog(message);
            }
        }        
    }

    
    /**
     * Runs on the AppThread. The data steps catch their own errors and report them through the
     * table view text and the info label; this path returns SUCCESS.
     */
    AppOperation getRepOp = new AppOperation() {
         @Override
        public Object execute()
         {
             List list = null;
             boolean failed = false;
             pkgInsButton.setEnabled(false);
             infoLabel.setText("");
             getWizard().setCursor(Cursor.WAIT_CURSOR);
             model.removeAll();
             getWizard().getNextButton().setEnabled(false);
             table.setViewText("Getting repository entries...");
             try {
                 // If this throws, list stays null, so the table is not filled and the failure
                 // text stays in view.
                 list = swdl.getSoftwareEntries(module,1);
             } catch(Throwable ex) {
                 log.error("Getting Software List failed!", ex);
                 table.setViewText("Failed getting repository entries!");
             }
             FileTransferService fts = null;
             try {
                 Object o = IMLookup.createProxy(swdl.getFileTransferService(module.getNe()));
                 fts = (FileTransferService)o;
             } catch(Exception ex) {
                 log.error("Getting FileTransferService failed!", ex);
             }
             try {
             if(fts == null) {
                 infoLabel.setText("No File Transfer Service is available!");
             } else {
                 // For a stopped service, implementation info that lacks "Trivial File Transfer"
                 // counts as a communication error and sets failed, which stops the table from
                 // being filled even when entries were fetched. Null info, or info with that text,
                 // counts as the internal server and enables the add button.
                 if(!fts.isImplementationRunning()) {
                     String implInfo = fts.getImplementationInfo();
                     if(implInfo != null && implInfo.indexOf("Trivial File Transfer") == -1) {
                         String msg = "Listing failed due to server communication error. Check the SSH Server settings.";
                         table.setViewText(msg);
                         infoLabel.setText("Server communication error!");
                         failed = true;
                     } else {
                        infoLabel.setText("Listing entries from internal server.");
                        pkgInsButton.setEnabled(true);
                     }
                 } else if(fts.getIsEmbeddedImplementation()) {
                     infoLabel.setText("Listing entries from internal server.");
                     pkgInsButton.setEnabled(true);
                 } else {
                     infoLabel.setText("Listing entries from external server.");
                 }
             }
             } catch(Exception ex) {
                 log.error("Checking FileTransferService failed!", ex);
                 infoLabel.setText("Server communication error!");
             }
             if(list!=null && !failed) {
                 for(Iterator i = list.iterator(); i.hasNext();) {
                     SoftwareEntry swMod = (SoftwareEntry)i.next();
                     // Entries whose isFile() is false are skipped.
                     if(swMod.isFile()) {
                         model.add(swMod);
                     }
                 }
                 // The view text is chosen from the model's column count: zero shows the empty
                 // message, and any other count clears the overlay text.
                 if (model.getColumnCount() == 0)
                 {
                     table.setViewText("No software available");
                 }
                 else
                 {
                     table.setViewText(null);
                 }
             }
             getWizard().setCursor(null);
             return SUCCESS;
         }
    };

    /**
     * Called just before the page will be visible
     *
     * @param prev Previous step
     */
    @Override
    protected void pageWillBecomeVisible(int prev)
    {
        super.pageWillBecomeVisible(prev);
        // Coming back from step 2 calls cancelInit, and the cast requires the hosting wizard to be
        // a DownloadWizard.
        if(getWizard().getPreviousStep() == 2) {
            ((DownloadWizard)getWizard()).cancelInit();
        }
        // Both values are read again on every display, before the refresh that uses them is
        // queued.
        swdl = (SWDownloadMBean)getEnv("SWDownloadMBean");

        //Get module information
        module = (DownloadModuleId)getEnv("DownloadModuleId");
        // The box is disabled for a device module and enabled for any other module.
        macBox.setEnabled(!module.getName().equalsIgnoreCase("device"));

        AppThread thread = (AppThread)getEnv("thread");
        // The listing runs on the wizard thread, so the page appears before the entries arrive.
        thread.addOp(getRepOp);
    }

    /**
     * Called just before the page will be invisible (That is, when the user has selected the next/previous page)
     *
     * @param next  The next step
     */
    @Override
    protected void pageWillBecomeInvisible(int next)
    {
        super.pageWillBecomeInvisible(next);
        TableManager.getInstance().storeTableSettings("RepositoryTable",table,true);
        Map map;
        SoftwareEntry entry=null;
        // With no selection (-1), "SoftwareEntry" is set to null and "Name" keeps whatever value
        // it had before.
        int row=table.getSelectedRow();
        if(row!=-1)
        {
            map=model.getRow(row);
            // The model rows are the SoftwareEntry objects that getRepOp added, so the row map can
            // be cast back to the entry.
            entry=(SoftwareEntry)map;
            setEnv("Name",entry.getName());
            // The MAC choice is written onto the entry only for the "configuration" module,
            // compared without regard to case; other modules leave the entry's flag as it is.
            if(module.getName().equalsIgnoreCase("configuration")) {
                entry.setRewriteMAC(macBox.isSelected());
            }
        }
        setEnv("SoftwareEntry",entry);
    }

}

/* End of RepositoryPage
--------------------------------------------------------------------------------------*/
