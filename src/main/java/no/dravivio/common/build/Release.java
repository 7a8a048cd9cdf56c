package no.dravivio.common.build;

/**
 * The release of this client, compared with the management server's, and the Java versions it
 * is made for.
 */
public class Release
{
	/** The release. */
	public static final String RELEASE = "1.0";
	/** The interface (ICS) level within the release. */
	public static final String ICS = "1";

	private Release()
	{
	}

	/** The release, e.g. "1.0". */
	public static String getRelease()
	{
		return RELEASE;
	}

	/** The interface (ICS) level, e.g. "1". */
	public static String getIcs()
	{
		return ICS;
	}

	/** The lowest supported Java version. */
	public static String getSupportedJavaVersion()
	{
		return "17";
	}

	/** The highest supported Java version. */
	public static String getSupportedHighJavaVersion()
	{
		return "21";
	}
}
