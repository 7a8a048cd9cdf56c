package no.dravivio.mgt.query;

import java.io.Serializable;

import no.dravivio.mgt.MOID;

/**
 * One step of a QueryPath: the objects related to a given object. For example
 * (null, "child", "parent", m, null) names the objects in which m plays "child" and they play
 * "parent", i.e. the parents of m.
 */
public class QueryPathElement implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final String relation;
	private final String role;
	private final String otherRole;
	private final MOID moid;
	private final String classFilter;

	/**
	 * @param relation relation name, or null for any
	 * @param role role the given object plays
	 * @param otherRole role the found objects play
	 * @param moid the given object
	 * @param classFilter class the found objects must have, or null for any
	 */
	public QueryPathElement(String relation, String role, String otherRole, MOID moid, String classFilter)
	{
		this.relation = relation;
		this.role = role;
		this.otherRole = otherRole;
		this.moid = moid;
		this.classFilter = classFilter;
	}

	/** @return role the given object plays */
	public String getRole()
	{
		return role;
	}

	/** @return the given object */
	public MOID getMOID()
	{
		return moid;
	}

	/** @return class the found objects must have, or null for any */
	public String getClassFilter()
	{
		return classFilter;
	}
}
