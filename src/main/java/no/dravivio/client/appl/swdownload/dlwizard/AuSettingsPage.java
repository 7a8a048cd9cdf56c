/*
 * Builds a wizard form of download options from whichever keys the download data set holds, then
 * writes the chosen values back into that set when the page is left. When the wizard arrives from
 * step 1, pageWillBecomeVisible queues initDownloadOp on the shared "thread" runner. That
 * operation shows a progress view, asks the download bean to initialise the download, stores the
 * returned set under "DDS" and calls init to rebuild the form. init and the operation both clear
 * and refill the same panel. init sets each option control or nulls it, so pageWillBecomeInvisible
 * knows which options were shown, and resolveTimeSetting turns chosen times into dates on the
 * element's clock.
 */
package no.dravivio.client.appl.swdownload.dlwizard;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import no.dravivio.bs.swdl.AuSWDownloadMBean;
import no.dravivio.bs.swdl.DownloadDataSet;
import no.dravivio.bs.swdl.DownloadModuleId;
import no.dravivio.bs.swdl.SoftwareEntry;
import no.dravivio.client.appl.swdownload.AuSoftwareDownload;
import no.dravivio.client.appl.swdownload.RestartCombo;
import no.dravivio.client.gui.AppOperation;
import no.dravivio.client.gui.AppThread;
import no.dravivio.client.gui.AxxGroupLabel;
import no.dravivio.client.gui.AxxMultilineLabel;
import no.dravivio.client.gui.AxxProgressBar;
import no.dravivio.client.gui.AxxScrollPane;
import no.dravivio.client.gui.renderers.CheckedMOIDTableCellRenderer;
import no.dravivio.client.gui.table.AxxTable;
import no.dravivio.client.gui.table.AxxTableModel;
import no.dravivio.client.gui.table.CheckedMOIDTableCell;
import no.dravivio.client.gui.wizard.WizardPage;
import no.dravivio.client.util.GUIMOID;
import no.dravivio.client.util.StateListenerManager;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MOID;

public class AuSettingsPage extends WizardPage {
    private static final long serialVersionUID = -8377395016996613838L;
    /**
     * Single grid-bag panel shared by init and initDownloadOp; each clears it with removeAll
     * before adding its own components.
     */
    private JPanel panel = new JPanel(new GridBagLayout());
    
    /**
     * Holds one row per AU result, each row a map from COLUMN_NAME to a checked cell; init clears
     * and refills it.
     */
    private AxxTableModel model = new AxxTableModel();
    private AxxTable table = new AxxTable(model);
    private AxxScrollPane scrollPane = new AxxScrollPane(table);
    /**
     * module, swdl and entry are copied from the environment in pageWillBecomeVisible, so
     * initDownloadOp and resolveTimeSetting rely on that having run first.
     */
    private DownloadModuleId module;
    private AuSWDownloadMBean swdl;
    private SoftwareEntry entry;
    /**
     * Each option control is null whenever init found no matching key in the data set;
     * pageWillBecomeInvisible tests for null to choose between the selected value and a default.
     */
    private RestartCombo restartCombo;    
    private RestartCombo activationCombo;    
    private RestartCombo downloadCombo;    
    private JComboBox commitCombo;
    private JCheckBox autoSwitchCheck;    
    
    private static String COLUMN_NAME = "Possible Traffic Interruption";

    /**
     * Display names for the download and activation start combos, passed together with DL_TYPES
     * into RestartCombo.
     */
    public static final String[] DL_NAMES = 
    {"Immediately", "15 minutes later", "1 hour later", "12:00 at night","Select date/time..."};
    public static final String[] DL_TYPES = 
    {"0", "15", "60", "24:00", "SELECT", "CUSTOM"};
    
    /**
     * COMMIT_NAMES and COMMIT_VALUES are index-aligned, so the selected index picks the value: "1
     * hour" at index 3 gives 60, and "Manual" at index 0 gives -1, which is also the default
     * written when no commit combo is shown.
     */
    public static final String[] COMMIT_NAMES = {"Manual", "1 minute", "15 minutes", "1 hour", "6 hours", "12 hours", "24 hours"};
    public static final int[] COMMIT_VALUES = {-1,              1,            15,          60,       360,      720,         1440};

    /**
     * Sets up the single sortable, read-only column and its checked-cell renderer once; init only
     * replaces the rows.
     */
    public AuSettingsPage() {
        super("Download options", "Select your download options and press next");
        table.addRenderer(COLUMN_NAME, new CheckedMOIDTableCellRenderer());
        table.setEditable(false);
        model.addColumn(COLUMN_NAME);
        model.fireTableStructureChanged();
        table.setColumnSizes(new int[]{170});
        table.setSortColumn(COLUMN_NAME, true);
        panel.setLayout(new GridBagLayout());
        add(panel);
    }

    /**
     * Rebuilds the form from the "DDS" data set, with right-aligned labels in column 0 and
     * controls in column 1. The destination and name rows are always added, then one row for each
     * optional key present. Needs "DDS" and "ParentWindow" in the environment.
     */
    public void init() {
        AuSoftwareDownload app = (AuSoftwareDownload)getEnv("ParentWindow");
        panel.removeAll();
        DownloadDataSet ds = (DownloadDataSet) getEnv("DDS");
        int y = 0;

        DownloadModuleId moduleId = (DownloadModuleId) ds.get("DownloadModuleId");
        String neLabel = GUIMOID.getInstance(moduleId.getNe()).getLabel();
        JLabel destLabel = new JLabel();
        // Labels longer than 50 characters are cut to 50 plus "..", with the full text kept in the
        // tooltip; the shortened text is what is stored as "NELabel".
        if(neLabel.length() > 50) {
            destLabel.setToolTipText(neLabel);
            neLabel = neLabel.substring(0, 50) +"..";
        }
        destLabel.setText(neLabel);        
        panel.add(
                new JLabel("Destination:"),
                new GridBagConstraints(
                        0, y, 1, 1, 1.0, 0, GridBagConstraints.EAST,
                        GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
        panel.add(
                destLabel,
                new GridBagConstraints(
				1, y, 1, 1, 1.0, 0, GridBagConstraints.CENTER,
                        GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        setEnv("NELabel", neLabel);
        y++;

        SoftwareEntry swentry = (SoftwareEntry)ds.get("SoftwareEntry");
        // ics stays empty when the version is null or empty, so only the name is shown and
        // "Version" is stored as an empty string; otherwise it is " - " followed by the version.
        String ics = "";
        String ver = swentry.getVersion();
        if(ver != null && ver.length()> 0) {
            ics = " - " + swentry.getVersion();
        }
        JLabel entryLabel = new JLabel(swentry.getName() + ics);
        setEnv("Version", ics); 
        panel.add(new JLabel("Name:"),
                new GridBagConstraints(0, y, 1, 1, 1.0, 0, GridBagConstraints.EAST,
                        GridBagConstraints.NONE, new Insets(5, 0, 0, 5), 0, 0));
        panel.add(entryLabel, new GridBagConstraints(1, y, 1, 1, 1.0, 0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(5, 0, 0, 0), 0, 0));
        y++;

        setEnv("FileSize", "");
    	
        if(ds.containsKey("Restart")) {
            restartCombo = new RestartCombo();
            // The restart combo is seeded from the parent window's remembered custom time and
            // selection, so earlier choices carry over; the download and activation combos start
            // at their own defaults.
            restartCombo.setCustomRestartTime(app.getCustomRestartTime());
            restartCombo.setSelectedIndex(app.getRestartSelection());
            panel.add(new JLabel("Restart NE Time:"),
                    new GridBagConstraints(0, y, 1, 1, 1.0, 0, GridBagConstraints.EAST,
                            GridBagConstraints.NONE, new Insets(5, 0, 0, 5), 0, 0));
            panel.add(restartCombo, new GridBagConstraints(1, y, 1, 1, 1.0, 0,
                    GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                    new Insets(5, 0, 0, 0), 0, 0));
            y++;
        } else {
            restartCombo = null;
        }

        if(ds.containsKey("DownloadTime")) {
            downloadCombo = new RestartCombo(DL_NAMES, DL_TYPES);
            panel.add(new JLabel("Download Start:"),
                    new GridBagConstraints(0, y, 1, 1, 1.0, 0, GridBagConstraints.EAST,
                            GridBagConstraints.NONE, new Insets(5, 0, 0, 5), 0, 0));
            panel.add(downloadCombo, new GridBagConstraints(1, y, 1, 1, 1.0, 0,
                    GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                    new Insets(5, 0, 0, 0), 0, 0));            
            y++;
        } else {
            downloadCombo = null;
        }

        if(ds.containsKey("ActivationTime")) {  
            activationCombo = new RestartCombo(DL_NAMES, DL_TYPES);
            panel.add(new JLabel("Activation Start:"),
                    new GridBagConstraints(0, y, 1, 1, 1.0, 0, GridBagConstraints.EAST,
                            GridBagConstraints.NONE, new Insets(5, 0, 0, 5), 0, 0));
            panel.add(activationCombo, new GridBagConstraints(1, y, 1, 1, 1.0, 0,
                    GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                    new Insets(5, 0, 0, 0), 0, 0));
            y++; 
        } else {
            activationCombo = null;
        }
        if(ds.containsKey("NrCommitTime")) {
            commitCombo = new JComboBox(COMMIT_NAMES);
            // Index 3 preselects "1 hour", which maps to 60 in COMMIT_VALUES.
            commitCombo.setSelectedIndex(3);  
            panel.add(new JLabel("Commit After:"),
                    new GridBagConstraints(0, y, 1, 1, 1.0, 0, GridBagConstraints.EAST,
                            GridBagConstraints.NONE, new Insets(5, 0, 0, 5), 0, 0));
            panel.add(commitCombo, new GridBagConstraints(1, y, 1, 1, 1.0, 0,
                    GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                    new Insets(5, 0, 0, 0), 0, 0));
            y++; 
        } else  {
            commitCombo = null;
        }
        if(ds.containsKey("AutoSwitchBank")) {
            autoSwitchCheck= new JCheckBox("Auto switch bank", true);
            panel.add(autoSwitchCheck,
                    new GridBagConstraints(1, y, 1, 1, 1.0, 0, GridBagConstraints.CENTER,
                            GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0), 0, 0));
            y++; 
        } else {
            autoSwitchCheck= null;
        }
        
        // Rows are cleared on every call, so rebuilding after initDownloadOp does not duplicate
        // entries, and the table is empty when there is no "AuResult".
        model.removeAll();
        if(ds.containsKey("AuResult")) {
            panel.add(new AxxGroupLabel("Radio Link NE overview"), 
                    new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, 
                            GridBagConstraints.HORIZONTAL, new Insets(0, 20, 0, 0), 0, 0));
            scrollPane.setPreferredSize(new Dimension(180,200)); 
            // The overview table sits in column 2 from row 1 and spans y rows, the number of form
            // rows added above, so it lines up beside them. The empty panel on row y has weighty
            // 1.0 and takes the spare vertical space, pushing the form to the top.
            panel.add(scrollPane,  
                    new GridBagConstraints(2, 1, 1, y, 0.0, 1.0, GridBagConstraints.CENTER, 
                            GridBagConstraints.NONE, new Insets(5, 20, 0, 0), 0, 0));
            panel.add(new JPanel(),  
                    new GridBagConstraints(0, y, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER, 
                            GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
            y++;
            
            @SuppressWarnings("unchecked")
            HashMap<MOID, AttributeList> auRes = (HashMap)ds.get("AuResult");
            Iterator<AttributeList> i = auRes.values().iterator();
            while(i.hasNext()) { 
                AttributeList atts = i.next();
                HashMap<String,CheckedMOIDTableCell> m = new HashMap<String,CheckedMOIDTableCell>();
                Attribute tdm = atts.getAttribute("TrafficInterruption");
                Attribute au = atts.getAttribute("AuIndex");
                CheckedMOIDTableCell cell =
                        new CheckedMOIDTableCell((MOID)au.getValue(), tdm.getBooleanValue(), true);
    			m.put(COLUMN_NAME, cell);
                // Refreshes state listeners for each listed MOID so the table shows its current
                // state.
                StateListenerManager.getInstance().refresh(GUIMOID.getInstance(cell.getMoid()));
                model.add(m);
            }
        }
        panel.revalidate();      
    }

    /**
     * Runs on the AppThread queue. It swaps the form for a status label and an indeterminate bar
     * and disables Back and Next. Before the bean call, a minimal set holding only module and
     * entry is stored under "DDS", so a set exists even if initialisation fails. On success, the
     * returned set replaces it, init redraws the form and Next is re-enabled. On null or an
     * exception, the status text explains and Next stays disabled. Back is re-enabled in every
     * case, and SUCCESS is returned regardless.
     */
    AppOperation initDownloadOp = 
    new AppOperation() {
        @Override
        public Object execute() {
            panel.removeAll();
            AxxMultilineLabel status = new AxxMultilineLabel();
            panel.add(status, 
                    new GridBagConstraints(0, 0, 1, 1, 1.0, 0, GridBagConstraints.CENTER, 
                            GridBagConstraints.HORIZONTAL, new Insets(10, 0, 0, 0), 0, 0));
            AxxProgressBar pb = new AxxProgressBar(0, 100);
            pb.setPreferredSize(new Dimension(150, 20));
            pb.setIndeterminate(true);
            panel.add(pb,  
                    new GridBagConstraints(0, 1, 1, 1, 1.0, 0, GridBagConstraints.CENTER, 
                            GridBagConstraints.HORIZONTAL, new Insets(10, 0, 0, 0), 0, 0));
            DownloadDataSet ds = new DownloadDataSet();
            ds.put("DownloadModuleId", module);
            ds.put("SoftwareEntry", entry);
            setEnv("DDS", ds);
            getBackButton().setEnabled(false); // disable buttons during long operation
            getNextButton().setEnabled(false); // disable buttons during long operation
            try { 
                status.setText("Initializing download...");
                ds = swdl.initDownload(module, entry);
                if(ds != null) {
                    setEnv("DDS", ds);
                    init();
                    AbstractButton b = getNextButton();
                    if(b != null) { b.setEnabled(true);}
                } else {
                    status.setText("No init dataset returned!");
                }
            } catch(Exception ex) {
                status.setText("Initialization failed!\n" + ex.getMessage());
                log.error("Initializing download failed!",ex);
            }
            // The bar is hidden once the call ends, whatever its outcome.
            pb.setValue(100);
            pb.setVisible(false);
            AbstractButton b = getBackButton();
            if(b != null) { b.setEnabled(true);}
            return SUCCESS;
        }
    };
    
    /**
     * Refreshes the bean, module and entry from the environment each time the page is shown, and
     * sets the extra note that later pages read as "AdditionalText".
     */
    @Override
    protected void pageWillBecomeVisible(int step) {
        super.pageWillBecomeVisible(step);
        swdl = (AuSWDownloadMBean)getEnv("AuSWDownloadMBean");
        module = (DownloadModuleId)getEnv("DownloadModuleId");
        entry = (SoftwareEntry)getEnv("SoftwareEntry");
        if(module.getType() == 5) { // configuration restore module
            setEnv("AdditionalText", "\nNOTE: Please be aware that a configuration restore will restart" +
                    " the network element. Press cancel to exit wizard.");
        } else {
            setEnv("AdditionalText", "");
        }
        // Initialisation is only queued when arriving from step 1, so coming back from a later
        // step keeps the current data set and form instead of asking the element again.
        if(getWizard().getPreviousStep() == 1) {
            AppThread thread = (AppThread)getEnv("thread");
            thread.addOp(initDownloadOp);
        }
    }

    /**
     * Copies each option into "DDS" and stores a matching summary sentence in the environment for
     * later pages. Options that init did not show get a fixed value and an empty summary. Nothing
     * is written if "DDS" is null.
     */
    @Override
    protected void pageWillBecomeInvisible(int step) {
        super.pageWillBecomeInvisible(step);
        DownloadDataSet ds = (DownloadDataSet) getEnv("DDS");
        if(ds != null) {
            if(restartCombo != null) {
                ds.put("Restart", resolveTimeSetting(restartCombo));
                setEnv("Restart", "\nRestart is set to: " + restartCombo.getSelectedItem() + ".");
            } else {
                ds.put("Restart", RestartCombo.immediateDate);
                setEnv("Restart", "");
            }
            if(downloadCombo != null) {
                ds.put("DownloadTime", resolveTimeSetting(downloadCombo));
                setEnv("DownloadTime", "\nDownload will start: " + downloadCombo.getSelectedItem() + ".");
            } else {
                ds.put("DownloadTime", RestartCombo.immediateDate);
                setEnv("DownloadTime", "");
            }
            if(activationCombo != null) {
                ds.put("ActivationTime", resolveTimeSetting(activationCombo));
                setEnv("ActivationTime", "\nActivation will start: " + activationCombo.getSelectedItem() + ".");
            } else {
                ds.put("ActivationTime", RestartCombo.immediateDate);
                setEnv("ActivationTime", "");
            }
            if(commitCombo != null) {
                // getSelectedIndex indexes COMMIT_VALUES directly because the combo was built from
                // COMMIT_NAMES in the same order.
                ds.put("NrCommitTime", new Integer(COMMIT_VALUES[commitCombo.getSelectedIndex()]));
                setEnv("CommitTime", "\nCommit after: " + commitCombo.getSelectedItem() + ".");
            } else {
                ds.put("NrCommitTime", new Integer(COMMIT_VALUES[0]));
                setEnv("CommitTime", "");
            }
            if(autoSwitchCheck != null) {
                ds.put("AutoSwitchBank", new Boolean(autoSwitchCheck.isSelected()));
                setEnv("SwitchBank", "\nAutomatic switch bank after download is " +
                        (autoSwitchCheck.isSelected() ? "enabled." : "disabled."));
            } else {
                ds.put("AutoSwitchBank", RestartCombo.immediateDate);
                setEnv("SwitchBank", "");
            }
        }
    }

    /**
     * Turns a combo's choice into an absolute Date. A custom choice uses the combo's own time, and
     * the midnight choice is computed from the element's clock. Any other choice adds the combo's
     * relative offset to the element's current time fetched through swdl.
     */
    private Date resolveTimeSetting(RestartCombo timecombo) {
        Date rc = null;
        long relativeTime = timecombo.getRelativeRestartTime();
        if(relativeTime == -1L) { // custom date/time selected
            rc = timecombo.getRestartTime();
        } else if(relativeTime == -10L) { // work out next midnight on the NE
            Date neTime = swdl.getNeTime(module.getNe());
            Calendar cal = Calendar.getInstance();
            cal.setTime(neTime);
            // A lenient Calendar, the default from getInstance, rolls hour 24 over to 00 of the
            // next day. With minute 0 and second 1 this gives one second past the next midnight,
            // e.g. element time 14:30:20 becomes 00:00:01 the next day, keeping the original
            // milliseconds.
            cal.set(Calendar.HOUR_OF_DAY , 24);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 1);
            rc = cal.getTime();
        } else {
            Date neTime = swdl.getNeTime(module.getNe());
            rc = new Date(neTime.getTime() + relativeTime);
        }
        // Falls back to the combo's own restart time if the chosen branch produced null.
        if(rc == null) { rc = timecombo.getRestartTime();}
        return rc;
    }

}
