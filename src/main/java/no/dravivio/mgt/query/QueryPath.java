package no.dravivio.mgt.query;

import java.io.Serializable;

/**
 * A query over object relations, given as a sequence of steps (see ManagementServer.queryMBeans).
 */
public class QueryPath implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final QueryPathElement[] elements;

	/**
	 * @param elements the steps, in order
	 */
	public QueryPath(QueryPathElement[] elements)
	{
		this.elements = elements.clone();
	}

	/** @return the steps, in order */
	public QueryPathElement[] getElements()
	{
		return elements.clone();
	}
}
