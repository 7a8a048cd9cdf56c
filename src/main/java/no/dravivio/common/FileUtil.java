package no.dravivio.common;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * File helpers.
 */
public class FileUtil
{
	private FileUtil()
	{
	}

	/**
	 * Copies a file, making the target's folder when missing.
	 *
	 * @param from the source
	 * @param to the target
	 * @param overwrite true to replace an existing target
	 * @return true when copied
	 */
	public static boolean copyFile(File from, File to, boolean overwrite)
	{
		try
		{
			if (to.getParentFile() != null)
				to.getParentFile().mkdirs();
			if (overwrite)
				Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
			else
				Files.copy(from.toPath(), to.toPath());
			return true;
		}
		catch (IOException e)
		{
			Logger.getLogger(FileUtil.class).error("Unable to copy " + from + " to " + to, e);
			return false;
		}
	}
}
