package no.dravivio.bs.swdl;

import java.util.Date;
import java.util.List;

import no.dravivio.common.IStatusFeedback;
import no.dravivio.mgt.MOID;

/**
 * Server-side interface of the software download service of the network elements.
 * Implemented by the management server.
 */
public interface SWDownloadMBean {

	/**
	 * Registers a listener for the download status of a network element. It receives
	 * setStatus("REFRESH", SoftwareEntry) on each change.
	 * @param ne the network element
	 * @param listener the listener
	 */
	void addStatusListener(MOID ne, IStatusFeedback listener);

	/**
	 * Removes a status listener.
	 * @param listener the listener
	 */
	void removeStatusListener(IStatusFeedback listener);

	/**
	 * @param ne the network element
	 * @return the current time on the network element
	 */
	Date getNeTime(MOID ne);

	/**
	 * @param ne the network element
	 * @return the download modules (DownloadModuleId) of the network element, null if download is not supported
	 */
	List getDownloadModuleIds(MOID ne);

	/**
	 * @param ne the network element
	 * @return bit mask of the download features
	 */
	int getDownloadFeatures(MOID ne);

	/**
	 * @param ne the network element
	 * @return type of the file transfer service used for the network element
	 */
	int getFileTransferServiceType(MOID ne);

	/**
	 * @param ne the network element
	 * @return the download status of the network element (a file entry)
	 */
	SoftwareEntry getNeStatusInfo(MOID ne);

	/**
	 * @param module the module
	 * @param source 0 = entries on the equipment, 1 = entries in the repository
	 * @return list of SoftwareEntry
	 */
	List getSoftwareEntries(DownloadModuleId module, int source);

	/**
	 * @param ne the network element
	 * @return MOID of the file transfer service (a FileTransferService) used for the network element
	 */
	MOID getFileTransferService(MOID ne);

	/**
	 * Starts a download.
	 * @param dataset the download parameters
	 * @return whether the download was started
	 */
	boolean startDownload(DownloadDataSet dataset);
}
