package no.dravivio.common.swdl;

/**
 * The file transfer service that network elements fetch software from (a server-side MBean,
 * used through a proxy).
 */
public interface FileTransferService
{
	/** True when the service runs inside the management server. */
	boolean getIsEmbeddedImplementation();

	/** True when the service is running. */
	boolean isImplementationRunning();

	/** Starts the service. */
	void startImplementation() throws Exception;

	/** A description of the service (e.g. its kind and address), or null. */
	String getImplementationInfo();

	/**
	 * The files of a kind kept for equipment, as XML.
	 *
	 * @param type the kind, e.g. "SRT"
	 * @param neType the equipment type, or null for all
	 * @param version the version, or null for all
	 * @return the XML list, or null
	 */
	String retrieveFilesForEquipment(String type, String neType, String version);
}
