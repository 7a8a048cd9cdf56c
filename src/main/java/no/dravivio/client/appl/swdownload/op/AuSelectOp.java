/*
 * Shows one download module of the current network element in AuSoftwareDownload and fits the
 * toolbar actions to it. execute stores the module id in the application context and reloads the
 * module panel with the element's status. It then enables or disables the download, upload,
 * switch-bank, edit, copy and delete actions. It also renames the download and switch-bank actions
 * by module type and by the feature bits held by app. Progress is shown as busy at the start and
 * as 100 at the end, both posted to the Swing event thread.
 */
package no.dravivio.client.appl.swdownload.op;

import javax.swing.SwingUtilities;

import no.dravivio.bs.swdl.AuSWDownloadMBean;
import no.dravivio.bs.swdl.DownloadModuleId;
import no.dravivio.bs.swdl.SoftwareEntry;
import no.dravivio.client.appl.swdownload.AuNEModulePanel;
import no.dravivio.client.appl.swdownload.AuSoftwareDownload;
import no.dravivio.client.appl.swdownload.cmd.AuDownloadAction;
import no.dravivio.client.appl.swdownload.cmd.EditAction;
import no.dravivio.client.appl.swdownload.cmd.SwitchBankAction;
import no.dravivio.client.appl.swdownload.cmd.UploadAction;
import no.dravivio.client.gui.AppOperation;
import no.dravivio.client.gui.ApplicationContext;
import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.template.cmd.CopyAction;
import no.dravivio.client.gui.template.cmd.DeleteAction;

/**
 * Carries out select operation.
 * <p>
 * </p>
 */
public class AuSelectOp extends AppOperation {

  DownloadModuleId moduleId;
  AuSoftwareDownload app;
  /**
   * Passed to initDownloadUI as the flag for whether this selection redraws the panel as a
   * refresh.
   */
  boolean refresh;
  private String[] names = {"network release", "software", "firmware", "license", "configuration", "management"};

  /**
   * Constructor
   * @param moduleId
   * @param app
   * @param refresh
   */
  public AuSelectOp(DownloadModuleId moduleId, AuSoftwareDownload app, boolean refresh) {
    this.refresh = false;
    this.moduleId = moduleId;
    this.app = app;
    this.refresh = refresh;
  }

  /**
   * Executes the operation
   *
   * @return SUCCESS or ERROR
   */
  @Override
  public Object execute() {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        app.setStatusProgress(-2);
      }
    });

    AuNEModulePanel tableUI = app.getNeModuleUI();

    appContext.add("DownloadModuleId", moduleId);
    tableUI.setDownloadModuleId(moduleId);
    tableUI.initDownloadUI(this.refresh);

    // A failed status lookup is only logged; the action setup below still runs and the result is
    // SUCCESS.
    try {
      AuSWDownloadMBean swDownload = app.getSWDownloadMBean();
      SoftwareEntry entry = swDownload.getNeStatusInfo(moduleId.getNe());
      tableUI.refreshStatus(entry);
    } catch (Exception e) {
      log.error("Unable to get download status for NE.", e);
    }

    //update delegate
    ApplicationContext appContext = app.getApplicationContext();

    // Switch bank and edit are disabled here and download is enabled, for every module type.
    appContext.setActionEnabled(SwitchBankAction.class, false);
    appContext.setActionEnabled(EditAction.class, false);

    boolean allowsDownload = true;
    appContext.setActionEnabled(AuDownloadAction.class, allowsDownload);

    // upload is only offered for configuration modules
    boolean allowsUpload = moduleId.getType() == 5;
    appContext.setActionEnabled(UploadAction.class, allowsUpload);

    appContext.setActionEnabled(CopyAction.class, false);
    appContext.setActionEnabled(DeleteAction.class, false);

    AxxAction da = appContext.getAction(AuDownloadAction.class);
    // Type 5 turns the download action into Restore. Other types pick their word from names; for
    // example, type 2 gives "Download firmware to the network element", while a type of 6 or more
    // uses the module's own name.
    if (moduleId.getType() == 5) {
      da.setName("Restore");
      da.setDescription("Restore configuration to the network element");
    }
    else {
      int type = moduleId.getType();
      da.setName("Download");
      da.setDescription("Download "+(type < names.length ? names[type] : moduleId.getName())+" to the network element");
    }

    AxxAction sb = appContext.getAction(SwitchBankAction.class);

    // Feature bit 0x40 relabels the switch-bank action as Revert; without it the action keeps its
    // Switch Bank name.
    if ((app.getFeatures() & 0x40) > 0) {
      sb.setName("Revert");
      sb.setDescription("Revert to previous software on equipment");
    } else {
      sb.setName("Switch Bank");
      sb.setDescription("Switch bank on the equipment");
    }
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        app.setStatusProgress(100);
      }
    });

    return SUCCESS;
  }
}
