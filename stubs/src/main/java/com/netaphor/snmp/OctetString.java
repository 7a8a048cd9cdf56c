package com.netaphor.snmp;

/**
 * Stand-in for the com.netaphor.snmp OctetString value; an snmp4j OctetString.
 */
public class OctetString extends org.snmp4j.smi.OctetString implements Variable
{
	/** An empty value. */
	public OctetString()
	{
	}

	/** The bytes of a text. */
	public OctetString(String text)
	{
		super(text);
	}

	/** A copy of this value. */
	public Object clone()
	{
		OctetString copy = new OctetString();
		copy.setValue(getValue());
		return copy;
	}
}
