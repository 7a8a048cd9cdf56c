package no.dravivio.bs.swdl;

import java.util.Date;

/**
 * Server-side interface of the software download service of the radio-link ("Au") network
 * elements. Implemented by the management server.
 */
public interface AuSWDownloadMBean extends SWDownloadMBean {

	/**
	 * Prepares a download and returns its parameters with their defaults (only the keys the
	 * equipment supports).
	 * @param module the module
	 * @param entry the entry to download
	 * @return the download parameters
	 */
	DownloadDataSet initDownload(DownloadModuleId module, SoftwareEntry entry);

	/**
	 * Cancels a download prepared by initDownload.
	 * @param module the module
	 * @param entry the entry
	 */
	void cancelDownload(DownloadModuleId module, SoftwareEntry entry);

	/**
	 * Starts a download directly.
	 * @param module the module
	 * @param entry the entry to download
	 * @param restartTime when to restart the equipment
	 * @param switchBank whether to switch bank after the download
	 */
	void startDownload(DownloadModuleId module, SoftwareEntry entry, Date restartTime, boolean switchBank);

	/**
	 * Uploads an entry from the equipment.
	 * @param module the module
	 * @param entry the entry to upload
	 * @param dataset upload parameters ("Filename")
	 */
	void startUpload(DownloadModuleId module, SoftwareEntry entry, DownloadDataSet dataset);

	/**
	 * Restarts a module.
	 * @param module the module
	 * @return whether the restart was accepted
	 */
	boolean restart(DownloadModuleId module);

	/**
	 * Runs the command given by the "Command" bit mask of the dataset (0x100 download time,
	 * 0x200 activation time, 0x10000 commit time).
	 * @param dataset the command and its values
	 */
	void invoke(DownloadDataSet dataset);
}
