package no.dravivio.client.appl.swdownload.op;

import no.dravivio.bs.swdl.DownloadModuleId;
import no.dravivio.client.appl.swdownload.AuSoftwareDownload;
import no.dravivio.client.gui.AppOperation;

/**
 * Carries out restart operation.
 * <p>
 * </p>
 */
public class AuRestartOp extends AppOperation {

  private DownloadModuleId moduleId;

  /**
   * Constructor
   *
   * @param moduleId
   */
  public AuRestartOp(DownloadModuleId moduleId) {
    this.moduleId = moduleId;
  }

  /**
   * Executes the operation
   *
   * @return SUCCESS or ERROR
   */
  @Override
  public Object execute() {
    if (AuSoftwareDownload.swDownload.restart(moduleId))
      return SUCCESS;
    return ERROR;
  }
}
