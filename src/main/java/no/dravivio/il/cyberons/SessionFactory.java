package no.dravivio.il.cyberons;

import com.netaphor.snmp.Session;

/**
 * Gives the SNMP session used to send traps.
 */
public class SessionFactory
{
	private static final Session session = new Session();

	/** @return the shared session */
	public static Session getSession()
	{
		return session;
	}
}
