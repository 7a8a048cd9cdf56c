package com.netaphor.snmp;

/**
 * Stand-in for the com.netaphor.snmp UnsignedInteger32 value; an snmp4j UnsignedInteger32.
 */
public class UnsignedInteger32 extends org.snmp4j.smi.UnsignedInteger32 implements Variable
{
	/** A zero value. */
	public UnsignedInteger32()
	{
	}

	/** A copy of this value. */
	public Object clone()
	{
		UnsignedInteger32 copy = new UnsignedInteger32();
		copy.setValue(getValue());
		return copy;
	}
}
