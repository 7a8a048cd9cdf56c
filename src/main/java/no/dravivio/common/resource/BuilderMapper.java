package no.dravivio.common.resource;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps tag names to the builders of the child tags of a {@link ResourceBuilder}.
 */
public class BuilderMapper
{
	private Map<String, ResourceBuilder> builders = new HashMap<String, ResourceBuilder>();

	/** Adds a builder under its tag. */
	public void addHandler(ResourceBuilder builder)
	{
		builders.put(builder.getTag(), builder);
	}

	/** The builder for a tag, or null. */
	public ResourceBuilder getHandler(String tag)
	{
		return builders.get(tag);
	}
}
