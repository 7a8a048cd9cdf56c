package com.netaphor.snmp;

/**
 * Stand-in for the com.netaphor.snmp Integer32 value; an snmp4j Integer32.
 */
public class Integer32 extends org.snmp4j.smi.Integer32 implements Variable
{
	/** A zero value. */
	public Integer32()
	{
	}

	/** A value. */
	public Integer32(int value)
	{
		super(value);
	}

	/** A copy of this value. */
	public Object clone()
	{
		return new Integer32(getValue());
	}
}
