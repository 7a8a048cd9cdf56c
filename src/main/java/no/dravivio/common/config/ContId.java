package no.dravivio.common.config;

/**
 * The id of a configuration container. The text may list several names separated by commas; the
 * first is the main id.
 */
public class ContId
{
	private final String ids;

	/**
	 * @param ids the id text, e.g. "OMS860" or "OMS860,OMS860-1"
	 */
	public ContId(String ids)
	{
		this.ids = ids;
	}

	/** @return the whole id text */
	public String getIds()
	{
		return ids;
	}

	/** @return the main id (the first name) */
	public String getId()
	{
		int i = ids.indexOf(',');
		return i < 0 ? ids : ids.substring(0, i);
	}

	/** @return a readable full name */
	public String getFullName()
	{
		return "Container " + ids;
	}

	/** @return the id text */
	public String toString()
	{
		return ids;
	}

	/** Equal when the id texts are equal. */
	public boolean equals(Object o)
	{
		return o instanceof ContId && ((ContId) o).ids.equals(ids);
	}

	/** Hash of the id text. */
	public int hashCode()
	{
		return ids.hashCode();
	}
}
