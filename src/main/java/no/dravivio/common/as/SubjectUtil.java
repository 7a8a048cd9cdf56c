package no.dravivio.common.as;

import java.security.Principal;
import java.util.Iterator;

import javax.security.auth.Subject;

/**
 * Helpers for the logged-on user's JAAS subject.
 */
public class SubjectUtil
{
	private static Subject subject;

	private SubjectUtil()
	{
	}

	/** Sets the subject of the logged-on user (null after logout). */
	public static void setSubject(Subject s)
	{
		subject = s;
	}

	/** The subject of the logged-on user, or null. */
	public static Subject getSubject()
	{
		return subject;
	}

	/** The first principal of a class in a subject, or null. */
	public static Principal getPrincipal(Subject s, Class<? extends Principal> cls)
	{
		if (s == null)
			return null;
		Iterator<? extends Principal> i = s.getPrincipals(cls).iterator();
		return i.hasNext() ? i.next() : null;
	}

	/** The first public credential of a class in a subject, or null. */
	public static Object getPubCred(Subject s, Class<?> cls)
	{
		if (s == null)
			return null;
		Iterator<?> i = s.getPublicCredentials(cls).iterator();
		return i.hasNext() ? i.next() : null;
	}
}
