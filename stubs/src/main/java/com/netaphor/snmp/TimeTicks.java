package com.netaphor.snmp;

/**
 * Stand-in for the com.netaphor.snmp TimeTicks value; an snmp4j TimeTicks.
 */
public class TimeTicks extends org.snmp4j.smi.TimeTicks implements Variable
{
	/** A zero value. */
	public TimeTicks()
	{
	}

	/** A copy of this value. */
	public Object clone()
	{
		TimeTicks copy = new TimeTicks();
		copy.setValue(getValue());
		return copy;
	}
}
