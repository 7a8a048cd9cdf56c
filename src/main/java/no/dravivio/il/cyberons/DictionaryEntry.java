package no.dravivio.il.cyberons;

/**
 * A MIB name for an OID.
 */
public class DictionaryEntry
{
	private final String oid;
	private final String name;

	/**
	 * @param oid dotted OID
	 * @param name MIB name
	 */
	public DictionaryEntry(String oid, String name)
	{
		this.oid = oid;
		this.name = name;
	}

	/** @return the dotted OID */
	public String getOID()
	{
		return oid;
	}

	/** @return the MIB name */
	public String getName()
	{
		return name;
	}
}
