package no.dravivio.il.snmp;

/**
 * Maps one MBean attribute to an SNMP OID, in a context.
 */
public class MappingEntry
{
	private final String context;
	private final String attribute;
	private final String snmpOid;

	/**
	 * @param context context name ("" for none)
	 * @param attribute attribute name
	 * @param snmpOid dotted OID
	 */
	public MappingEntry(String context, String attribute, String snmpOid)
	{
		this.context = context;
		this.attribute = attribute;
		this.snmpOid = snmpOid;
	}

	/** @return the context */
	public String getContext()
	{
		return context;
	}

	/** @return the attribute name */
	public String getAttribute()
	{
		return attribute;
	}

	/** @return the dotted OID */
	public String getSnmpOid()
	{
		return snmpOid;
	}
}
