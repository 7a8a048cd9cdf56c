package com.netaphor.snmp;

/**
 * Stand-in for the SNMP value type of the com.netaphor.snmp library (third-party, no served package).
 * The value classes of this package extend the matching snmp4j classes.
 */
public interface Variable extends Cloneable
{
	/** A copy of this value. */
	Object clone();
}
