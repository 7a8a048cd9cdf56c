package no.dravivio.common.config;

/**
 * The id of a configuration source: the id of the container it holds.
 */
public class SourceId
{
	private final String ids;

	/** @param ids the container id text */
	public SourceId(String ids)
	{
		this.ids = ids;
	}

	/** @return the container id text */
	public String getIds()
	{
		return ids;
	}

	/** @return the id text */
	public String toString()
	{
		return ids;
	}
}
