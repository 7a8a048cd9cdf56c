/*
 * Builds a "dnd" tag into an Env lookup, with child tags handled by DndItemBuilder. Each child's
 * attribute set is stored in the Env under that child's "source" attribute.
 */
package no.dravivio.client.gui.configuration.builderplugins;

import java.util.Iterator;

import no.dravivio.common.Env;
import no.dravivio.common.resource.ResourceBuilder;
import no.dravivio.common.resource.TagData;

public class DndBuilder extends ResourceBuilder {

	/**
	 * Constructor
	 */
	public DndBuilder()
	{
		super("dnd");
		getMapper().addHandler(new DndItemBuilder());
	}

	/**
	 * {@inheritDoc}
	 */
	public Object build(TagData data)
	{
		Env env = new Env();

		// With no children the result is an empty Env, not null.
		if (data.getChildren() == null)
			return env;
		Iterator<TagData> i = data.getChildren().iterator();
		while (i.hasNext())
		{
			TagData td = i.next();
			Env attrs = td.getAttributes();
			env.set(attrs.getString("source"), attrs);
		}
		return env;
	}

}
