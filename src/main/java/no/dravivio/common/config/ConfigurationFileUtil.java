package no.dravivio.common.config;

import java.io.File;

/**
 * Finds configuration files.
 */
public class ConfigurationFileUtil
{
	/** The configuration folder, relative to the working folder. */
	public static final String CONFIG_ROOT = "../res/config/";

	/**
	 * @param name file name
	 * @param dir folder, or null for the configuration folder
	 * @return the path of the file
	 */
	public static String getFullFileName(String name, String dir)
	{
		return new File(dir == null ? CONFIG_ROOT : dir, name).getPath();
	}
}
