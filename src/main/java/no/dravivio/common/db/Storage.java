package no.dravivio.common.db;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import no.dravivio.common.Logger;

/**
 * The program's file repository ({@code ../repository/}); each dataview is a folder in it.
 */
public class Storage
{
	/** The repository folder. */
	public static final String ROOT = "../repository/";

	private static Storage instance = new Storage();
	private static Logger log = Logger.getLogger(Storage.class);

	private Storage()
	{
	}

	/** The single instance. */
	public static Storage getInstance()
	{
		return instance;
	}

	/** The dataview with an id (its folder is made on first insert). */
	public IDataview getDataview(final String id)
	{
		return new IDataview()
		{
			public boolean insert(String path, byte[] data, boolean overwrite)
			{
				File f = new File(new File(ROOT, id), path);
				if (f.exists() && !overwrite)
					return false;
				try
				{
					f.getParentFile().mkdirs();
					Files.write(f.toPath(), data);
					return true;
				}
				catch (IOException e)
				{
					log.error("Unable to store " + f, e);
					return false;
				}
			}
		};
	}
}
