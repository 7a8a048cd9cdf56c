package no.dravivio.client.appl.swdownload.op;

import no.dravivio.bs.swdl.DownloadDataSet;
import no.dravivio.bs.swdl.DownloadModuleId;
import no.dravivio.bs.swdl.SoftwareEntry;
import no.dravivio.client.appl.swdownload.AuSoftwareDownload;
import no.dravivio.client.gui.AppOperation;

/**
 * Carries out upload operation.
 * <p>
 * </p>
 */
public class AuUploadOp extends AppOperation {

  private DownloadModuleId moduleId;
  private SoftwareEntry entry;
  private String filename;

  /**
   * Constructor
   * @param moduleId
   * @param entry
   * @param filename
   */
  public AuUploadOp(DownloadModuleId moduleId, SoftwareEntry entry, String filename) {
    this.moduleId = moduleId;
    this.entry = entry;
    this.filename = filename;
  }

  /**
   * Executes the operation
   * @return SUCCESS or ERROR
   */
  @Override
  public Object execute() {
    DownloadDataSet ds = new DownloadDataSet();
    ds.put("Filename", filename);
    AuSoftwareDownload.swDownload.startUpload(moduleId, entry, ds);
    return SUCCESS;
  }
}
