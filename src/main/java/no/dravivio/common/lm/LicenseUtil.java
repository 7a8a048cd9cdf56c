package no.dravivio.common.lm;

import java.security.Principal;
import java.util.Iterator;

import javax.security.auth.Subject;

import no.dravivio.common.Logger;
import no.dravivio.common.as.ServiceLocator;
import no.dravivio.common.security.UserPrincipal;

/**
 * Takes and gives back licences at the licence server (the service
 * {@link LicenseServer#SERVICE_NAME}). With no licence server, no licence is granted.
 */
public class LicenseUtil
{
	private static Logger log = Logger.getLogger(LicenseUtil.class);

	private LicenseUtil()
	{
	}

	/**
	 * Asks the licence server for a licence.
	 *
	 * @param key the licence key
	 * @param subject the logged-on user, or null
	 * @return true when granted
	 */
	public static boolean acquireLicense(String key, Subject subject)
	{
		LicenseServer server = getServer();
		boolean granted = server != null && server.acquire(key, getUser(subject));
		if (!granted)
			log.warn("No license for " + key);
		return granted;
	}

	/** Gives a licence back to the licence server. */
	public static void releaseLicense(String key, Subject subject)
	{
		LicenseServer server = getServer();
		if (server != null)
			server.release(key, getUser(subject));
	}

	private static LicenseServer getServer()
	{
		Object s = ServiceLocator.getInstance().lookup(LicenseServer.SERVICE_NAME, false);
		return s instanceof LicenseServer ? (LicenseServer) s : null;
	}

	private static String getUser(Subject subject)
	{
		if (subject == null)
			return null;
		Iterator<UserPrincipal> i = subject.getPrincipals(UserPrincipal.class).iterator();
		Principal p = i.hasNext() ? i.next() : null;
		return p == null ? null : p.getName();
	}
}
