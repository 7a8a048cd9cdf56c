package no.dravivio.im.common.xc;

import java.io.Serializable;

import no.dravivio.mgt.AttributeList;

/**
 * A filter for cross-connection queries: the attribute values a row must have.
 */
public class XcWhere implements Serializable
{
	private final AttributeList attributes;

	/** @param attributes required values (an empty list sets no filter) */
	public XcWhere(AttributeList attributes)
	{
		this.attributes = attributes;
	}

	/** @return the required values */
	public AttributeList getAttributes()
	{
		return attributes;
	}
}
