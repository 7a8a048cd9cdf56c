/*
 * Swing panel for the download application that shows the selected Network Element's download
 * status above a table of the software entries on one equipment module. A caller sets the module
 * with setDownloadModuleId and then calls initDownloadUI, which fills the table from
 * AuSoftwareDownload.swDownload and leaves out file entries. refreshStatus takes updates: non-file
 * entries replace their matching table row, and file entries drive the status LED, text, version
 * and progress bar, and can trigger a table reload. Selecting a table row turns SwitchBankAction
 * on or off, but only while the static actionsAllowed flag is true. The status button opens the
 * AttributesViewer on a current-download managed object, and creates that object first if it does
 * not exist.
 */
package no.dravivio.client.appl.swdownload;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import no.dravivio.bs.swdl.DownloadModuleId;
import no.dravivio.bs.swdl.SoftwareEntry;
import no.dravivio.client.appl.attributes.AttributesViewer;
import no.dravivio.client.appl.swdownload.cmd.SwitchBankAction;
import no.dravivio.client.gui.ApplicationContext;
import no.dravivio.client.gui.ApplicationManager;
import no.dravivio.client.gui.AxxGroupLabel;
import no.dravivio.client.gui.AxxParagraph;
import no.dravivio.client.gui.AxxScrollPane;
import no.dravivio.client.gui.AxxSpace;
import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.client.gui.Toolbar;
import no.dravivio.client.gui.ToolbarContainer;
import no.dravivio.client.gui.action.CommandManager;
import no.dravivio.client.gui.border.AxxFormBorder;
import no.dravivio.client.gui.table.AxxTable;
import no.dravivio.client.gui.table.AxxTableModel;
import no.dravivio.client.gui.table.IconRenderer;
import no.dravivio.client.gui.table.TableManager;
import no.dravivio.client.util.GUIMOID;
import no.dravivio.client.util.MgtUtil;
import no.dravivio.common.Env;
import no.dravivio.common.IContextProvider;
import no.dravivio.common.Logger;
import no.dravivio.common.resource.ResourceService;
import no.dravivio.mgt.InstanceNotFoundException;
import no.dravivio.mgt.MBeanException;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.OperationException;
import no.dravivio.mgt.TableRef;

/**
 * Also acts as an IContextProvider, so placeholders in its title strings are filled from
 * getContext.
 */
public class AuNEModulePanel extends JPanel implements IContextProvider {
  private static final long serialVersionUID = -8333578175439964322L;
  private static Logger log = Logger.getLogger(AuNEModulePanel.class);
  /**
   * Null until setDownloadModuleId is called; while it is null, initTable clears the table and
   * loads nothing.
   */
  private DownloadModuleId moduleId;
  private ApplicationContext appContext;
  /**
   * Static, so every instance of this panel shares one value; tableSelection does nothing while it
   * is false.
   */
  static boolean actionsAllowed = true;
  private AxxTable bankTable = new AxxTable();
  private AxxScrollPane bankScrollPane = new AxxScrollPane();
  private AxxTableModel bankModel = new AxxTableModel();
  private ImageIcon moduleIcon = ResourceService.getInstance().getImage("48x48/NE.gif");
  /**
   * %TYPENAME% is filled in through CommandManager.resolveContext, which is given this panel,
   * whose getContext answers the TYPENAME key.
   */
  private String bankTitle = "Selected module - %TYPENAME% entries available on equipment.";
  private AxxParagraph bankTitleLabel = new AxxParagraph(moduleIcon, "Equipment", bankTitle);
  private ImageIcon neIcon = ResourceService.getInstance().getImage("48x48/NE.gif");
  private String title = "Currently selected Network Element status.";
  private AxxParagraph titleLabel = new AxxParagraph(neIcon, "Network Element", title);
  private JPanel neStatusPanel = new JPanel();
  private JLabel statusLabel = new JLabel("Idle");
  private JLabel statusText = new JLabel("Ready for download");
  private JLabel versionText = new JLabel("");
  private JProgressBar statusProgress = new JProgressBar();
  private JLabel statusProgressLabel = new JLabel("Progress");
  /**
   * Starts at -1, which convertStatusToDWStaus never returns, so the first file entry passed to
   * refreshStatus always counts as a status change.
   */
  private int lastStatusInt = -1;
  private JButton btnShowAuSwDownloadStauts = new JButton("show Download status...");
  /**
   * Indexed by the value returned from convertStatusToDWStaus, the same way as statusNames.
   */
  private ImageIcon[] statusIcons = { 
      ResourceService.getInstance().getImage("LedGreen.gif"),
      ResourceService.getInstance().getImage("LedGreen.gif"),
      ResourceService.getInstance().getImage("LedOff.gif"),
      ResourceService.getInstance().getImage("LedYellow.gif"),
      ResourceService.getInstance().getImage("LedYellow.gif"),
      ResourceService.getInstance().getImage("LedYellow.gif"),
      ResourceService.getInstance().getImage("LedYellow.gif"),
      ResourceService.getInstance().getImage("LedGreen.gif"),
      ResourceService.getInstance().getImage("LedRed.gif"),
      ResourceService.getInstance().getImage("LedYellow.gif"),
      ResourceService.getInstance().getImage("LedYellow.gif"),
      ResourceService.getInstance().getImage("LedYellow.gif"),
      ResourceService.getInstance().getImage("LedYellow.gif"),
      ResourceService.getInstance().getImage("LedYellow.gif"),
      ResourceService.getInstance().getImage("LedYellow.gif"),
      ResourceService.getInstance().getImage("LedYellow.gif"),
      ResourceService.getInstance().getImage("LedRed.gif"),
      ResourceService.getInstance().getImage("LedYellow.gif"),
      ResourceService.getInstance().getImage("LedYellow.gif"),
      ResourceService.getInstance().getImage("LedYellow.gif"),
      ResourceService.getInstance().getImage("LedYellow.gif")
  };
  /**
   * Display names indexed by the converted status; for example, equipment status 3 becomes index
   * 5, "Downloading".
   */
  private String[] statusNames = { "Idle", "Idle", "Idle", "Initiating Download", "Awaiting Download", "Downloading", "Download Finished", "Upgrade Success", "Upgrade Fail","local caching", "local cached" };

  /**
   * Reads the application context from the window before building the UI, because initTableUI
   * needs it for the button and selection handlers.
   */
  public AuNEModulePanel(DesktopWindow window) {
    appContext = window.getApplicationContext();
    initTableUI();
  }

  /**
   * The event argument is never read, so callers such as setActionsAllowed pass null. When a
   * non-bank entry or no entry is selected, the action's enabled state is left as it was.
   */
  public void tableSelection(ListSelectionEvent e) {
    if (actionsAllowed) {
      SoftwareEntry sm = getSelectedEntry();
      if (sm != null) {
        if (sm.isBank()) {
          // A bank can be switched when its status is 0, or in any status when feature bit 0x40 is
          // set; for example, features 0x41 & 0x40 = 0x40 > 0, so a bank with status 1 still
          // enables the action.
          if (sm.getStatusInt() == 0 || (getFeatures() & 0x40) > 0) {
            appContext.setActionEnabled(SwitchBankAction.class, true);
          } else {
            appContext.setActionEnabled(SwitchBankAction.class, false);
          }
        }
      }
    }
  }

  /**
   * Unboxes the FEATURES value from the application context, so that entry must hold an Integer.
   */
  public int getFeatures() {
    return (Integer) appContext.get("FEATURES");
  }

  /**
   * Does nothing if the flag is unchanged. Turning it off disables SwitchBankAction right away.
   * Turning it on re-checks the current selection, so the action matches the selected row again.
   */
  public void setActionsAllowed(boolean allowed) {
    if (actionsAllowed != allowed) {
      actionsAllowed = allowed;
      if (!allowed) {
        appContext.setActionEnabled(SwitchBankAction.class, false);
      }
      // When the flag has just been cleared, this call returns at once because tableSelection
      // checks actionsAllowed first.
      tableSelection(null);
    }
  }

  public void initDownloadUI(boolean refresh) {
    initTable(refresh);
  }

  public JComponent getDownloadUI() {
    return this;
  }

  public void setConfig(Env config) {
    // not used in this application
  }

  /**
   * Saves the table's column settings under the "SoftwareTableUI" key, the same key initTableUI
   * reads them from.
   */
  public Env getConfig() {
    TableManager.getInstance().storeTableSettings("SoftwareTableUI", bankTable, true);
    return null;
  }

  /**
   * Runs the change later on the Swing event thread, so it can be called from any thread. A value
   * of 0 or below hides the bar and its label; a positive value shows both.
   */
  private void setStatusProgress(final int value) {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        if (value > 0) {
          statusProgressLabel.setVisible(true);
          statusProgress.setValue(value);
          statusProgress.setVisible(true);
        } else {
          statusProgress.setVisible(false);
          statusProgressLabel.setVisible(false);
        }
      }
    });
  }

  /**
   * Lays out the panel from top to bottom: the NE title, the NE status grid, a spacer label, the
   * module title, the bank table, and a filler row that takes all spare vertical space.
   */
  public void initTableUI() {
    setOpaque(true);
    setBackground(Color.WHITE);
    setBorder(new EmptyBorder(10, 10, 10, 10));
    setLayout(new GridBagLayout());
    Font font = DesktopWindow.getFont();
    // Builds a bold title font 4 points larger than the desktop font; for example, a 12-point font
    // becomes a 16-point bold font.
    font = new Font(font.getName(), font.getStyle() | Font.BOLD, font.getSize() + 4);
    bankTitleLabel.setTitleFont(font);
    titleLabel.setTitleFont(font);
    statusProgress.setBackground(Color.white);
    statusLabel.setText(statusNames[0]);
    statusLabel.setIcon(statusIcons[0]);
    setStatusProgress(0);
    // A fixed 70x16 size makes the right-aligned captions the same width, so the values beside
    // them line up in one column.
    Dimension labelSize = new Dimension(70, 16);
    JLabel sLabel = new JLabel("Status");
    sLabel.setPreferredSize(labelSize);
    sLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    JLabel iLabel = new JLabel("Information");
    iLabel.setPreferredSize(labelSize);
    iLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    JLabel vLabel = new JLabel("Version");
    vLabel.setPreferredSize(labelSize);
    vLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    
    // The button sits in the "Information" row and opens the AuResult attribute in the attributes
    // viewer.
    btnShowAuSwDownloadStauts.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
	runAttributeViewer("AuResult");
      }                
    });
    neStatusPanel.setOpaque(false);
    neStatusPanel.setLayout(new GridBagLayout());
    // Captions go in column 0 and values in column 1; only column 1 has a horizontal weight, so
    // the values take up any extra width.
    neStatusPanel.add(sLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(5, 0, 0, 10), 0, 0));
    neStatusPanel.add(statusLabel, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0), 0, 0));
    neStatusPanel.add(iLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(5, 0, 0, 10), 0, 0));
    neStatusPanel.add(vLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(5, 0, 0, 10), 0, 0));
    neStatusPanel.add(versionText, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0), 0, 0));
    neStatusPanel.add(statusProgressLabel, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0, 0, 10), 0, 0));
    neStatusPanel.add(statusProgress, new GridBagConstraints(1, 4, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0), 0, 0));    
    neStatusPanel.add(btnShowAuSwDownloadStauts, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 0, 0, 5), 0, 0));    
    // The AxxSpace in row 7 spans both columns and takes all spare space, which keeps the rows
    // above pressed to the top.
    neStatusPanel.add(new AxxSpace(), new GridBagConstraints(0, 7, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 0, 0, 0), 0, 0));
    neStatusPanel.setNextFocusableComponent(btnShowAuSwDownloadStauts);
    neStatusPanel.setPreferredSize(new Dimension(300,100));
    add(titleLabel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 0, 4, 0), 0, 0));
    add(neStatusPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(0, 60, 0, 10), 0, 0));
    add(new AxxGroupLabel(" "), new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.SOUTH, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    add(bankTitleLabel, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(20, 0, 4, 0), 0, 0));
    add(bankScrollPane, new GridBagConstraints(0, 4, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    // The empty label gets the only vertical weight of 1.0 in the outer grid, so the title, status
    // and table rows keep their preferred heights.
    add(new JLabel(), new GridBagConstraints(0, 5, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    bankTable.installDefaultCells();
    bankTable.setEditable(false);
    bankTable.setModel(bankModel);
    // The saved column settings are read after the model is set, so they apply to the model's
    // columns.
    TableManager.getInstance().readTableSettings("SoftwareTableUI", null, bankTable, true);
    bankTable.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
    // Calls tableSelection only while a row is selected; clearing the selection leaves the action
    // state unchanged.
    bankTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        if (bankTable.getSelectedRow() > -1) {
          tableSelection(e);
        }
      }
    });
    bankScrollPane.setBorder(new AxxFormBorder());
    bankScrollPane.getViewport().add(bankTable);
    bankScrollPane.setPreferredSize(new Dimension(400, 80));
    bankScrollPane.setMinimumSize(new Dimension(400, 80));
    // Maps the Type column's code strings to an icon and a label; for example, "9" is drawn with
    // the key icon as LICENSE.
    IconRenderer ir = new IconRenderer();
    ir.add("13", ResourceService.getInstance().getImage("tiny/Remote.gif"), "TFTP");
    ir.add("11", ResourceService.getInstance().getImage("tiny/File.gif"), "FILE");
    ir.add("12", ResourceService.getInstance().getImage("tiny/Zip.gif"), "ZIP");
    ir.add("10", ResourceService.getInstance().getImage("HardwareBank.gif"), "CONFIG");
    ir.add("0", ResourceService.getInstance().getImage("HardwareBank.gif"), "BANK");
    ir.add("1", ResourceService.getInstance().getImage("HardwareBank.gif"), "BANK1");
    ir.add("2", ResourceService.getInstance().getImage("HardwareBank.gif"), "BANK2");
    ir.add("3", ResourceService.getInstance().getImage("HardwareBank.gif"), "BANK3");
    ir.add("4", ResourceService.getInstance().getImage("HardwareBank.gif"), "BANK4");
    ir.add("9", ResourceService.getInstance().getImage("tiny/Key.gif"), "LICENSE");
    ir.add("15", ResourceService.getInstance().getImage("hw/Module2.gif"), "AGG5");
    ir.add("16", ResourceService.getInstance().getImage("hw/Module2.gif"), "AGG6");
    ir.add("20", ResourceService.getInstance().getImage("hw/Module2.gif"), "Radio Link NE");
    ir.add("18", ResourceService.getInstance().getImage("hw/Module2.gif"), "SC-1");
    ir.add("19", ResourceService.getInstance().getImage("hw/Module2.gif"), "SC-2");
    ir.add("17", ResourceService.getInstance().getImage("hw/Module2.gif"), "ROLLBACK");
    
    bankTable.addRenderer("Type", ir);
    // A second renderer does the same for the Status column, with LED icons whose color follows
    // the state.
    ir = new IconRenderer();
    ir.add("7", ResourceService.getInstance().getImage("LedGreen.gif"), "Finished");
    ir.add("1", ResourceService.getInstance().getImage("LedGreen.gif"), "Active");
    ir.add("0", ResourceService.getInstance().getImage("LedOff.gif"), "Inactive");
    ir.add("9", ResourceService.getInstance().getImage("LedYellow.gif"), "Administrative");
    ir.add("2", ResourceService.getInstance().getImage("LedRed.gif"), "Error");
    ir.add("3", ResourceService.getInstance().getImage("LedYellow.gif"), "Downloading");
    ir.add("4", ResourceService.getInstance().getImage("LedYellow.gif"), "Flashing");
    ir.add("8", ResourceService.getInstance().getImage("LedYellow.gif"), "Uploading");
    ir.add("5", ResourceService.getInstance().getImage("LedYellow.gif"), "Restarting");
    ir.add("6", ResourceService.getInstance().getImage("LedYellow.gif"), "Switching");
    ir.add("10", ResourceService.getInstance().getImage("LedYellow.gif"), "Awaiting Download");
    ir.add("11", ResourceService.getInstance().getImage("LedYellow.gif"), "Awaiting Upload");
    ir.add("12", ResourceService.getInstance().getImage("LedYellow.gif"), "Awaiting Activation");
    ir.add("13", ResourceService.getInstance().getImage("LedYellow.gif"), "Activating");
    ir.add("14", ResourceService.getInstance().getImage("LedYellow.gif"), "Rollback");
    ir.add("15", ResourceService.getInstance().getImage("LedYellow.gif"), "Standby");
    ir.add("16", ResourceService.getInstance().getImage("LedRed.gif"), "NR mismatch");
    ir.add("21", ResourceService.getInstance().getImage("LedYellow.gif"), "local chching");
    ir.add("22", ResourceService.getInstance().getImage("LedYellow.gif"), "local cached");
    // Status "-1" is drawn with no icon and no text.
    ir.add("-1", null, "");
    bankTable.addRenderer("Status", ir);
  }

  /**
   * Tries to open the viewer on the existing object first. If that throws
   * InstanceNotFoundException, it tries once more with isExist false, which creates the object.
   * Any other failure, or a failure on the second try, is reported through appContext.error.
   */
  private void runAttributeViewer(String attribute) {
  	
	  MOID ne = (MOID) appContext.get("NE");
	  MOID moid = new MOID("no.dravivio.im.vines.AuCurrentDownload", "765", ne.getResourceId());
	  
	  boolean isExist = true;
	  try {
		  	doRunAttViewer(moid, attribute, isExist);
  	} catch(Exception ex) {
  		if(ex instanceof InstanceNotFoundException) {		  	
  			isExist = false;
  			try {
				doRunAttViewer(moid, attribute, isExist);
			} catch (Exception e) {
			
				appContext.error("Unable to open AuResult table!",ex);
			}      		
  		} else {
  			appContext.error("Unable to open AuResult table!",ex);
  		}
  	}	  		  
  }
  
  /**
   * Fetches the attribute as a TableRef, creating the managed object first when isExist is false.
   * If an AttributesViewer is already running, it returns without opening another one.
   */
  private void doRunAttViewer(MOID moid, String attribute, boolean isExist) throws OperationException, MBeanException {

	  
	  TableRef bwpTable;
	  if(isExist) {
		  bwpTable = (TableRef) MgtUtil.getInstance().getAttribute(moid, attribute);
	  } else { // create new one		  
		  MgtUtil.getInstance().getMgtService().create(moid, null, null);		  
		  bwpTable = (TableRef) MgtUtil.getInstance().getAttribute(moid, attribute);		 
	  }
	  // The viewer is opened on the table's own MOID, not on the MOID that was passed in.
	  moid = bwpTable.getMoid();
	  
	  Map<String, DesktopWindow> apps = ApplicationManager.getInstance().getApplications();
	  if (apps.get("AttributesViewer") != null) // already running...
	      return;
	  // Starts the viewer through ApplicationManager and casts the returned window to
	  // AttributesViewer.
	  AttributesViewer app = (AttributesViewer)(Object)ApplicationManager.getInstance().runApplication("AttributesViewer", "AttributesViewer", null);

	  ToolbarContainer toolbarContainer = app.getToolbarContainer();
	  Toolbar toolbar = toolbarContainer.getToolbar("Menu");
	  // Removes the viewer's "Menu" toolbar before the table is opened in it.
	  toolbarContainer.remove(toolbar);
	  
	  String cmd = app.getId() + ".Open(file:'object://"+moid.toString()+"?provider=MANAGER,groupBy=MOC')";
	  CommandManager.getInstance().execute(cmd, null);  	  
	  
  }
  
  /**
   * With refresh set, the status progress is set to -2 before loading and to 100 after loading,
   * with the load in between.
   */
  private void initTable(boolean refresh) {
    if (refresh) {
      appContext.setStatusProgress(-2);
    }
    // Locks the model while it is cleared and refilled, so that code also locking on bankModel
    // never sees a half-filled list.
    synchronized (bankModel) {
      bankModel.removeAll();
      List list = null;
      if (moduleId != null) {
        String t = moduleId.getName();
        bankTitleLabel.setTitle(t);
        // Both titles are resolved again on every load, because TYPENAME depends on the current
        // moduleId.
        t = CommandManager.resolveContext(bankTitle, this);
        bankTitleLabel.setText(t);
        t = CommandManager.resolveContext(title, this);
        titleLabel.setText(t);
        try {
          // If the lookup fails, the error is logged and shown, and the table stays empty.
          list = AuSoftwareDownload.swDownload.getSoftwareEntries(moduleId, 0);
        } catch (Exception ex) {
          log.error("Getting Software List failed!", ex);
          statusLabel.setText("Getting Software List failed!");
        }
        if (list != null) {
          Iterator i = list.iterator();
          while (i.hasNext()) {
            SoftwareEntry swMod = (SoftwareEntry) i.next();
            // File entries are shown in the status area by refreshStatus, not in the table; only
            // the other entries become rows.
            if (!swMod.isFile())
              bankModel.add(swMod);
          }
        }
      }
    }
    if (refresh) {
      appContext.setStatusProgress(100);
    }
  }

  /**
   * Returns null when no row is selected. The model's row Map is cast to SoftwareEntry, because
   * initTable adds SoftwareEntry objects as rows.
   */
  public SoftwareEntry getSelectedEntry() {
    int row = bankTable.getSelectedRow();
    if (row != -1) {
      Map map = bankModel.getRow(row);
      SoftwareEntry entry = (SoftwareEntry) map;
      return entry;
    }
    return null;
  }

  /**
   * A null entry resets the status area to Idle and hides the progress bar.
   */
  public void refreshStatus(SoftwareEntry entry) {
    if (entry != null) {
      if (!entry.isFile()) {
        int cnt = bankModel.getRowCount();
        for (int i = 0; i < cnt; i++) {
          SoftwareEntry e = (SoftwareEntry) bankModel.getRow(i);
          // Rows are matched by getIndex, and the first match is updated in place. If no row
          // matches, the table is only repainted.
          if (e.getIndex() == entry.getIndex()) {
            e.update(entry);
            bankModel.fireTableRowsUpdated(i, i);
            break;
          }
        }
        bankTable.repaint();
      } else {
        // Converts the equipment status to an index into statusNames and statusIcons before
        // showing it; for example, status 10 becomes index 4, "Awaiting Download".
        int statusInt = entry.getStatusInt();
        statusInt = convertStatusToDWStaus(statusInt);
        if (statusInt > -1) {
          statusLabel.setText(statusNames[statusInt]);
          statusLabel.setIcon(statusIcons[statusInt]);
          setStatusText(entry.getAdditionalStatusInfo());
          setVersionText(entry.getName());
        }
        setStatusProgress(entry.getProgress());
        // The table reloads only when the converted status changes to 7 or 0. For example,
        // equipment status 7 or 22 both become 7 ("Upgrade Success"), and the first such update
        // reloads the entries.
        if (statusInt != lastStatusInt) {
          lastStatusInt = statusInt;
          if (statusInt == 7 || statusInt == 20 || statusInt == 0) {
            initTable(true);
          }
        }
      }
    } else {
      // The label and icon go back to index 0, the same Idle state initTableUI shows at start.
      statusLabel.setText(statusNames[0]);
      statusLabel.setIcon(statusIcons[0]);
      setStatusProgress(0);
    }
  }

  // maps the equipment's download status to an index into statusNames/statusIcons
  private int convertStatusToDWStaus(int metro) {
    // Any status not listed below falls through to 0, so unknown values show as Idle.
    int seStatus = 0;
    switch (metro) {
    case 0:
      seStatus = 2;
      break;
    case 2:
      seStatus = 8;
      break;
    case 3:
      seStatus = 5;
      break;
    case 7:
      seStatus = 7;
      break;
    case 10:
      seStatus = 4;
      break;
    case 12:
      seStatus = 6;
      break;
    case 17:
      seStatus = 3;
      break;
    case 21:
      seStatus = 9;
      break;
    case 22:
      seStatus = 7;
    }
    return seStatus;
  }

  /**
   * Only updates the NE title from the module's Network Element label; the table is not reloaded
   * until initDownloadUI is called.
   */
  public void setDownloadModuleId(DownloadModuleId moduleId) {
    this.moduleId = moduleId;
    if (moduleId != null) {
      titleLabel.setTitle(GUIMOID.getInstance(moduleId.getNe()).getLabel());
    } else {
      titleLabel.setTitle("Network Element");
    }
  }

  public DownloadModuleId getDownloadModuleId() {
    return moduleId;
  }

  /**
   * Returns null for any key other than TYPENAME, and for TYPENAME too while no module is set.
   */
  public String getContext(String id) {
    String ret = null;
    if ("TYPENAME".equals(id) && moduleId != null) {
      // The module's type code is used directly as an index into AuDestinationPanel.typeNames.
      ret = AuDestinationPanel.typeNames[moduleId.getType()];
    }
    return ret;
  }

  public void setStatusText(String text) {
    statusText.setText(text);
  }

  public void setVersionText(String text) {
    versionText.setText(text);
  }

}
