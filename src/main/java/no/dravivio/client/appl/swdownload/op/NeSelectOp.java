/*
 * Switches the software-download view of SoftwareDownload to a newly chosen network element, or to
 * no element when newNE is null. execute empties the module and destination panels and moves the
 * status listener from the current element to the new one. It then loads the element's clock,
 * download modules and feature bits from the SWDownloadMBean into the panels. If that fails, it
 * resets them and returns ERROR. Afterwards, when the element's model_1_5_9 feature is enabled,
 * the script download action is enabled only for a SystemAdministrator role.
 */
package no.dravivio.client.appl.swdownload.op;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.SwingUtilities;

import no.dravivio.bs.swdl.SWDownloadMBean;
import no.dravivio.bs.swdl.SoftwareEntry;
import no.dravivio.client.appl.swdownload.DestinationPanel;
import no.dravivio.client.appl.swdownload.NEModulePanel;
import no.dravivio.client.appl.swdownload.SoftwareDownload;
import no.dravivio.client.appl.swdownload.cmd.ScriptDownloadAction;
import no.dravivio.client.gui.AppOperation;
import no.dravivio.client.util.MgtUtil;
import no.dravivio.common.as.SubjectUtil;
import no.dravivio.common.security.RolePrincipal;
import no.dravivio.im.IMLookup;
import no.dravivio.mgt.MOID;

/**
 * <p>Description: Op for selecting Ne.</p>
 * <p/>
 * Title: Axxess Client
 * </p>
 */
public class NeSelectOp extends AppOperation {

  private SoftwareDownload app;
  private MOID newNE;

  /**
   * Constructor
   *
   * @param app
   * @param newNE
   */
  public NeSelectOp(SoftwareDownload app, MOID newNE) {
    this.app = app;
    this.newNE = newNE;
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
        app.setStatusText("Getting download modules...");
      }
    });

    // The panels are emptied before the remote calls so the old element's modules vanish at once;
    // in craft mode the destination is cleared with -1, otherwise with 0.
    NEModulePanel tableUI = app.getNeModuleUI();
    DestinationPanel destinationPanel = app.getDestinationPanel();
    tableUI.setDownloadModuleId(null);
    tableUI.initDownloadUI(false);
    destinationPanel.setModules(null, MgtUtil.isCraft() ? -1 : 0);

    Object result = ERROR;
    MOID ne = app.getCurrentNE();
    SWDownloadMBean swDownload = app.getSWDownloadMBean();
    // Failure to detach the listener from the old element is ignored, so selecting the new one is
    // not blocked.
    try {
      if (ne != null)
        swDownload.removeStatusListener(app.getStatusListener());
    } catch (Exception e) {
      // Ignored
    }
    try {
      int features = 0;
      if (newNE != null) {
        Date neTime = swDownload.getNeTime(newNE);
        app.setNeTime(neTime);
        app.setSingleId(newNE.toString());
        swDownload.addStatusListener(newNE, app.getStatusListener());
        // A null list marks equipment without download support; result stays ERROR and the reset
        // block below empties the panels again.
        List moduleIds = swDownload.getDownloadModuleIds(newNE);

        if (moduleIds != null) {
          // Add Update and progress modules
          features = swDownload.getDownloadFeatures(newNE);
          // Extra pseudo-modules follow the element's own ones: features 0xA0 adds the update
          // policy module (0x20), then the progress module (0x80). The casts assume the list is an
          // ArrayList.
          if ((features & 0x20) > 0) {
            ((ArrayList) moduleIds).add(SoftwareDownload.updatePolicyModule);
            app.getUpdatePolicyPanel().setNE(newNE);
          }

          if ((features & 0x80) > 0)
            ((ArrayList) moduleIds).add(SoftwareDownload.progressModule);

          tableUI.setDownloadModuleId(null);
          tableUI.initDownloadUI(false);
          int type = 0;
          if (MgtUtil.isCraft())
            type = swDownload.getFileTransferServiceType(newNE);
          destinationPanel.setModules(moduleIds, type);

          // Status failure is logged but does not turn the result into ERROR.
          try {
            SoftwareEntry entry = swDownload.getNeStatusInfo(newNE);
            tableUI.refreshStatus(entry);
          } catch (Exception e) {
            log.error("Unable to get download status for NE.", e);
          }
          tableUI.setActionsAllowed(true);
          app.setStatusText("");
          result = SUCCESS;
        } else
          app.setStatusText("Software/Config download not supported for this equipment!");
      } else {
        app.setNeTime(null);
        app.setStatusText("");
      }
      app.setFeatures(features);
    } catch (Exception e) {
      result = ERROR;
      String errorText = "Failed getting modules for download.";
      log.error(errorText, e);
      appContext.setStatusText(errorText);
    }

    if (result == ERROR) {
      tableUI.setDownloadModuleId(null);
      tableUI.initDownloadUI(false);
      destinationPanel.setModules(null, MgtUtil.isCraft() ? -1 : 0);
    }
    // Recorded as current on both outcomes, so the next selection detaches the listener from this
    // element.
    app.setCurrentNE(newNE);

    // When the feature is disabled, the script download action keeps whatever state it had. The
    // role checked is the first RolePrincipal of the current subject, compared ignoring case, so
    // "systemadministrator" also enables it.
    if(IMLookup.getMS().getFeature(newNE,"model_1_5_9").isEnabled()){
      //role could be admin
      RolePrincipal role = SubjectUtil.getSubject().getPrincipals(RolePrincipal.class).iterator().next();
      if("SystemAdministrator".equalsIgnoreCase(role.getName()))
        appContext.setActionEnabled(ScriptDownloadAction.class,true);
      else
        appContext.setActionEnabled(ScriptDownloadAction.class,false);
    }

    // Progress is set to 100 on both success and error, posted to the Swing event thread like the
    // busy state at the start.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        app.setStatusProgress(100);
      }
    });
    return result;
  }
}
