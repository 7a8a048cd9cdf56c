package no.dravivio.client.appl.swdownload.op;

import java.util.Date;

import no.dravivio.bs.swdl.DownloadModuleId;
import no.dravivio.bs.swdl.SoftwareEntry;
import no.dravivio.client.appl.swdownload.AuSoftwareDownload;
import no.dravivio.client.gui.AppOperation;

/**
 * Carries out download operation.
 * <p/>
 * Title: Axxess Client
 * </p>
 */
public class AuDownloadOp extends AppOperation {

  private DownloadModuleId moduleId;
  private SoftwareEntry entry;
  private Date resetTime;
  private boolean switchBank;

  /**
   * Constructor
   *
   * @param moduleId
   * @param entry
   * @param resetTime
   * @param switchBank
   */
  public AuDownloadOp(DownloadModuleId moduleId, SoftwareEntry entry, Date resetTime, boolean switchBank) {
    this.moduleId = moduleId;
    this.entry = entry;
    this.resetTime = resetTime;
    this.switchBank = switchBank;
  }

  /**
   * Executes the operation
   *
   * @return SUCCESS or ERROR
   */
  @Override
  public Object execute() {
    AuSoftwareDownload.swDownload.startDownload(moduleId, entry, resetTime, switchBank);
    return SUCCESS;
  }
}
