package com.netaphor.snmp;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the com.netaphor.snmp PDU: a list of variable bindings.
 */
public class PDU
{
	/** The bindings in order. */
	final List<VariableBinding> bindings = new ArrayList<VariableBinding>();

	/** The snmp4j PDU type used when encoding (SET unless decoded otherwise). */
	int type = org.snmp4j.PDU.SET;

	/** An empty PDU. */
	public PDU()
	{
	}

	/** Adds a binding at the end. */
	public void append(VariableBinding vb)
	{
		bindings.add(vb);
	}

	/** The binding at an index. */
	public VariableBinding getVariableBinding(int index)
	{
		return bindings.get(index);
	}

	/** The bindings, or null when there are none. */
	public VariableBinding[] getVariableBindingList()
	{
		if (bindings.isEmpty())
		{
			return null;
		}
		return bindings.toArray(new VariableBinding[bindings.size()]);
	}

	/** The bindings as text. */
	public String toString()
	{
		return getClass().getSimpleName() + bindings;
	}
}
