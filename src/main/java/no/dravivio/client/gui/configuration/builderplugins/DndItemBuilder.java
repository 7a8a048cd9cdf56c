package no.dravivio.client.gui.configuration.builderplugins;

import no.dravivio.common.resource.ResourceBuilder;
import no.dravivio.common.resource.TagData;

/**
 * Builds one drag-and-drop rule (tag "item"): its attributes (source and the rest) as an Env.
 */
public class DndItemBuilder extends ResourceBuilder {

	/**
	 * Constructor.
	 */
	public DndItemBuilder() {
		super("item");
	}

	/**
	 * {@inheritDoc}
	 */
	public Object build(TagData data) {
		return data.getAttributes();
	}
}
