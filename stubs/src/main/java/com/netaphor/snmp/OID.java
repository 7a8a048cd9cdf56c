package com.netaphor.snmp;

/**
 * Stand-in for the com.netaphor.snmp OID value; an snmp4j OID.
 */
public class OID extends org.snmp4j.smi.OID implements Variable
{
	/** An empty OID. */
	public OID()
	{
	}

	/** An OID from its dotted form, e.g. "1.3.6.1". */
	public OID(String oid)
	{
		super(oid);
	}

	/** Sets the OID from its dotted form. */
	public void set(String oid)
	{
		setValue(oid);
	}

	/** A copy of this value. */
	public Object clone()
	{
		return new OID(toDottedString());
	}
}
