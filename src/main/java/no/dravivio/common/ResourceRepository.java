package no.dravivio.common;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import no.dravivio.common.msg.EnvironmentException;

/**
 * Reads the program's resource files (from the file system, relative to the working folder).
 */
public class ResourceRepository
{
	private static ResourceRepository instance = new ResourceRepository();

	private ResourceRepository()
	{
	}

	/** The single instance. */
	public static ResourceRepository getInstance()
	{
		return instance;
	}

	/** True when the file exists. */
	public boolean exists(File f)
	{
		return f != null && f.exists();
	}

	/** The URL of a file, or null. */
	public URL getURL(File f)
	{
		try
		{
			return f.toURI().toURL();
		}
		catch (MalformedURLException e)
		{
			return null;
		}
	}

	/** Opens a file; throws an EnvironmentException when it cannot be opened. */
	public InputStream getResourceInputStream(File f)
	{
		try
		{
			return new FileInputStream(f);
		}
		catch (IOException e)
		{
			throw new EnvironmentException("Unable to open " + f, e);
		}
	}

	/** Opens a file by name; throws an EnvironmentException when it cannot be opened. */
	public InputStream getResourceInputStream(String name)
	{
		return getResourceInputStream(new File(name));
	}

	/** Opens a file as UTF-8 text; throws an EnvironmentException when it cannot be opened. */
	public Reader getResourceInputStreamReader(File f)
	{
		return new InputStreamReader(getResourceInputStream(f), StandardCharsets.UTF_8);
	}

	/**
	 * The files in a folder that the filter accepts.
	 *
	 * @param dir the folder
	 * @param filter the filter (null accepts all)
	 * @param recursive true to look into sub-folders too
	 * @return the files (empty when the folder is missing)
	 */
	public File[] listFiles(File dir, FileFilter filter, boolean recursive)
	{
		List<File> found = new ArrayList<File>();
		collect(dir, filter, recursive, found);
		return found.toArray(new File[found.size()]);
	}

	private void collect(File dir, FileFilter filter, boolean recursive, List<File> found)
	{
		File[] files = dir.listFiles();
		if (files == null)
			return;
		java.util.Arrays.sort(files);
		for (int i = 0; i < files.length; i++)
		{
			if (files[i].isDirectory())
			{
				if (recursive)
					collect(files[i], filter, recursive, found);
			}
			else if (filter == null || filter.accept(files[i]))
				found.add(files[i]);
		}
	}
}
