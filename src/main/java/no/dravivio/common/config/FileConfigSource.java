package no.dravivio.common.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A configuration source read from a file.
 */
public class FileConfigSource implements ConfigSource
{
	private final SourceId id;
	private final File file;

	/**
	 * @param id the source id
	 * @param file the file
	 */
	public FileConfigSource(SourceId id, File file)
	{
		this.id = id;
		this.file = file;
	}

	/** @return the file */
	public File getFile()
	{
		return file;
	}

	/** {@inheritDoc} */
	public SourceId getId()
	{
		return id;
	}

	/** {@inheritDoc} */
	public InputStream open() throws IOException
	{
		return new FileInputStream(file);
	}

	/** @return the file path */
	public String toString()
	{
		return file.getPath();
	}
}
