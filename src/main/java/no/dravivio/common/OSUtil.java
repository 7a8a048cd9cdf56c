package no.dravivio.common;

/**
 * Tells which operating system the program runs on.
 */
public class OSUtil
{
	private static final String OS = System.getProperty("os.name", "").toLowerCase();

	/** True on Windows. */
	public static boolean isWindows()
	{
		return OS.startsWith("windows");
	}

	/** True on Linux. */
	public static boolean isLinux()
	{
		return OS.startsWith("linux");
	}

	/** True on Solaris (SunOS). */
	public static boolean isSolaris()
	{
		return OS.startsWith("sunos") || OS.startsWith("solaris");
	}

	/** True on HP-UX. */
	public static boolean isHPUX()
	{
		return OS.startsWith("hp-ux");
	}
}
