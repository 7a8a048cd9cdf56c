package no.dravivio.common.config;

import java.io.IOException;
import java.io.InputStream;

/**
 * A configuration source that stands for another source under its own id.
 */
public class FacadeSource implements ConfigSource
{
	private final SourceId id;
	private final ConfigSource source;

	/**
	 * @param id the id of this source
	 * @param source the source behind it
	 */
	public FacadeSource(SourceId id, ConfigSource source)
	{
		this.id = id;
		this.source = source;
	}

	/** @return the source behind this one */
	public ConfigSource getSource()
	{
		return source;
	}

	/** {@inheritDoc} */
	public SourceId getId()
	{
		return id;
	}

	/** {@inheritDoc} */
	public InputStream open() throws IOException
	{
		return source.open();
	}

	/** @return the id and the source behind it */
	public String toString()
	{
		return id + " -> " + source;
	}
}
