package no.dravivio.common.lm;

/**
 * The licence server as the client sees it; found by {@link LicenseUtil} as the service
 * {@link #SERVICE_NAME}.
 */
public interface LicenseServer
{
	/** The service name of the licence server. */
	String SERVICE_NAME = "LicenseServer";

	/**
	 * Asks for a licence.
	 *
	 * @param key the licence key (e.g. "Client_1.0")
	 * @param user the user asking, or null
	 * @return true when the licence is granted
	 */
	boolean acquire(String key, String user);

	/** Gives back a licence. */
	void release(String key, String user);
}
