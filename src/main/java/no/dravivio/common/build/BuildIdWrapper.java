package no.dravivio.common.build;

/**
 * Tells which build of the client is running. The build id is the implementation version in
 * the jar manifest, or "dev" when run from classes.
 */
public class BuildIdWrapper
{
	private BuildIdWrapper()
	{
	}

	/** The build id. */
	public static String getBuildId()
	{
		String v = BuildIdWrapper.class.getPackage().getImplementationVersion();
		return v != null ? v : "dev";
	}

	/** The build date, or "unknown". */
	public static String getBuildDate()
	{
		java.net.URL u = BuildIdWrapper.class.getProtectionDomain().getCodeSource() != null
			? BuildIdWrapper.class.getProtectionDomain().getCodeSource().getLocation() : null;
		if (u != null && "file".equals(u.getProtocol()))
		{
			java.io.File f;
			try
			{
				f = new java.io.File(u.toURI());
			}
			catch (Exception e)
			{
				f = new java.io.File(u.getPath());
			}
			if (f.isFile())
				return new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(f.lastModified()));
		}
		return "unknown";
	}

	/** A one-line description: the product kind and release. */
	public static String getBuildDesc()
	{
		return "Network management client " + Release.getRelease() + "." + Release.getIcs();
	}

	/** The serial number of the installation: "0" (no serial numbers are given out). */
	public static String getSerialNo()
	{
		return "0";
	}
}
