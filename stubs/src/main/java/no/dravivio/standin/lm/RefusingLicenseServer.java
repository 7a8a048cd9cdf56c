package no.dravivio.standin.lm;

import no.dravivio.common.Logger;
import no.dravivio.common.as.DefaultBaseService;
import no.dravivio.common.lm.LicenseServer;

/**
 * Stand-in for the licence server (a separate server that hands out licences). It refuses
 * every request, so the licence check stays in force. Started from the services file as the
 * service "LicenseServer".
 */
public class RefusingLicenseServer extends DefaultBaseService implements LicenseServer
{
	private static Logger log = Logger.getLogger(RefusingLicenseServer.class);

	/** Always refuses. */
	public boolean acquire(String key, String user)
	{
		log.info("License refused: " + key + " for " + user);
		return false;
	}

	/** Nothing to give back. */
	public void release(String key, String user)
	{
	}
}
