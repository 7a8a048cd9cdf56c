package com.netaphor.snmp;

/**
 * Part of the stand-in for the com.netaphor.snmp library (third-party, no served package).
 * Holds a decoded snmp4j value of a syntax that has no class of its own in this stand-in
 * (e.g. IpAddress, Counter32), so that it is written back unchanged.
 */
class OtherVariable implements Variable
{
	final org.snmp4j.smi.Variable value;

	OtherVariable(org.snmp4j.smi.Variable value)
	{
		this.value = value;
	}

	public Object clone()
	{
		return new OtherVariable((org.snmp4j.smi.Variable) value.clone());
	}

	public String toString()
	{
		return value.toString();
	}
}
