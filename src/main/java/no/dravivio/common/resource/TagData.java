package no.dravivio.common.resource;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import no.dravivio.common.Env;

/**
 * One tag of a configuration file: its name, its attributes and its child tags.
 */
public class TagData
{
	private String tag;
	private String id;
	private Env attributes;
	private List<TagData> children;

	/**
	 * @param tag the tag name
	 * @param id the id (the "id" attribute, or one given by the reader)
	 * @param attributes the attributes
	 */
	public TagData(String tag, String id, Env attributes)
	{
		this.tag = tag;
		this.id = id;
		this.attributes = attributes;
	}

	/** The tag name. */
	public String getTag()
	{
		return tag;
	}

	/** The id. */
	public String getId()
	{
		return id;
	}

	/** The attributes. */
	public Env getAttributes()
	{
		return attributes;
	}

	/** The child tags in file order, or null when there are none. */
	public List<TagData> getChildren()
	{
		return children;
	}

	/** Adds a child tag. */
	public void addChild(TagData child)
	{
		if (children == null)
			children = new ArrayList<TagData>();
		children.add(child);
	}

	/** The first child with a tag name, or null. */
	public TagData getChildByTag(String childTag)
	{
		if (children == null)
			return null;
		Iterator<TagData> i = children.iterator();
		while (i.hasNext())
		{
			TagData td = i.next();
			if (td.getTag().equals(childTag))
				return td;
		}
		return null;
	}
}
