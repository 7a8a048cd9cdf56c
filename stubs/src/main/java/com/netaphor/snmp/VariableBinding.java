package com.netaphor.snmp;

/**
 * Stand-in for the com.netaphor.snmp VariableBinding: an OID with its value.
 */
public class VariableBinding implements Cloneable
{
	private OID oid;
	private Variable variable;

	/** An empty binding. */
	public VariableBinding()
	{
	}

	/** The OID. */
	public void setOid(OID oid)
	{
		this.oid = oid;
	}

	/** The OID. */
	public OID getOid()
	{
		return oid;
	}

	/** The value. */
	public void setVariable(Variable variable)
	{
		this.variable = variable;
	}

	/** The value. */
	public Variable getVariable()
	{
		return variable;
	}

	/** A copy with copies of the OID and the value. */
	public Object clone()
	{
		VariableBinding copy = new VariableBinding();
		copy.oid = oid == null ? null : (OID) oid.clone();
		copy.variable = variable == null ? null : (Variable) variable.clone();
		return copy;
	}

	/** oid = value */
	public String toString()
	{
		return oid + " = " + variable;
	}
}
