package no.dravivio.common.resource;

import no.dravivio.common.Logger;

/**
 * Builds an object (a menu, a toolbar, ...) from one tag of a configuration file. The builders
 * of its child tags are registered in its mapper; a builder gets a child's object with
 * {@code TemplateResource.getInstance().getResource(child.getId(), false)}.
 */
public abstract class ResourceBuilder
{
	/** The logger of the builder. */
	protected Logger log = Logger.getLogger(getClass());

	private String tag;
	private BuilderMapper mapper = new BuilderMapper();

	/** A builder for a tag name. */
	public ResourceBuilder(String tag)
	{
		this.tag = tag;
	}

	/** The tag name. */
	public String getTag()
	{
		return tag;
	}

	/** The builders of the child tags. */
	public BuilderMapper getMapper()
	{
		return mapper;
	}

	/**
	 * Builds the object of a tag.
	 *
	 * @param data the tag
	 * @return the object, or null
	 */
	public abstract Object build(TagData data);
}
