/*
 * Switches the software-download view of AuSoftwareDownload to a newly chosen network element, or
 * to no element when newNE is null. execute first empties the module and destination panels. It
 * then moves the status listener from the current element to the new one. Finally it loads the
 * element's clock, download modules and feature bits from the AuSWDownloadMBean into the panels.
 * If that loading fails, the panels are reset and the result is ERROR.
 */
package no.dravivio.client.appl.swdownload.op;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.SwingUtilities;

import no.dravivio.bs.swdl.AuSWDownloadMBean;
import no.dravivio.bs.swdl.SoftwareEntry;
import no.dravivio.client.appl.swdownload.AuDestinationPanel;
import no.dravivio.client.appl.swdownload.AuNEModulePanel;
import no.dravivio.client.appl.swdownload.AuSoftwareDownload;
import no.dravivio.client.gui.AppOperation;
import no.dravivio.client.util.MgtUtil;
import no.dravivio.mgt.MOID;

/**
 * <p>Description: Op for selecting Ne.</p>
 */
public class AuNeSelectOp extends AppOperation {

  private AuSoftwareDownload app;
  private MOID newNE;

  /**
   * Constructor
   *
   * @param app
   * @param newNE
   */
  public AuNeSelectOp(AuSoftwareDownload app, MOID newNE) {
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
    SwingUtilities.invokeLater(new Runnable(){
      public void run() {
        app.setStatusProgress(-2);
        app.setStatusText("Getting download modules...");
      }
    });

    // Both panels are emptied before any remote call, so the previous element's modules are not
    // shown while the new ones load; craft mode clears the destination with -1, otherwise with 0.
    AuNEModulePanel tableUI = app.getNeModuleUI();
    AuDestinationPanel destinationPanel = app.getDestinationPanel();
    tableUI.setDownloadModuleId(null);
    tableUI.initDownloadUI(false);
    destinationPanel.setModules(null, MgtUtil.isCraft() ? -1 : 0);

    Object result = ERROR;
    MOID ne = app.getCurrentNE();
    AuSWDownloadMBean swDownload = app.getSWDownloadMBean();
    // A failed listener removal is ignored, so the switch to the new element still proceeds.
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
        List moduleIds = swDownload.getDownloadModuleIds(newNE);

        // A null list means the element offers no download, so result stays ERROR and the panels
        // are reset below.
        if (moduleIds != null) {
          // Add Update and progress modules
          features = swDownload.getDownloadFeatures(newNE);
          // For features 0xA0, bit 0x20 appends the update policy module and bit 0x80 then appends
          // the progress module after the element's own modules. The casts require the returned
          // list to be an ArrayList.
          if ((features & 0x20) > 0) {
            ((ArrayList) moduleIds).add(AuSoftwareDownload.updatePolicyModule);
            app.getUpdatePolicyPanel().setNE(newNE);
          }

          if ((features & 0x80) > 0)
            ((ArrayList) moduleIds).add(AuSoftwareDownload.progressModule);

          tableUI.setDownloadModuleId(null);
          tableUI.initDownloadUI(false);
          int type = 0;
          if (MgtUtil.isCraft())
            type = swDownload.getFileTransferServiceType(newNE);
          destinationPanel.setModules(moduleIds, type);

          // A failed status lookup is only logged, so the module list stays usable and the result
          // is still SUCCESS.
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
    // The new element becomes current whatever the result, so the next switch removes the listener
    // from it.
    app.setCurrentNE(newNE);

    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        app.setStatusProgress(100);
      }
    });
    return result;
  }
}
