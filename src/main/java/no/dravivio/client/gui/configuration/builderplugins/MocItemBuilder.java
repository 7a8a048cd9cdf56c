package no.dravivio.client.gui.configuration.builderplugins;

import no.dravivio.common.resource.ResourceBuilder;
import no.dravivio.common.resource.TagData;

/**
 * Builds the entry of one managed object class in Moc.xml (tag "item", id = class name or
 * "&lt;neType&gt;.&lt;class&gt;"): its attributes (label, mrlabel, contextprovider) as an Env.
 * Its "views" child is kept for the view configuration, its "menu" child for the management
 * tree's menu of an object of the class.
 */
public class MocItemBuilder extends ResourceBuilder {

	/**
	 * Constructor.
	 */
	public MocItemBuilder() {
		super("item");
		getMapper().addHandler(new ViewsBuilder());
		getMapper().addHandler(new MenuBuilder());
	}

	/**
	 * {@inheritDoc}
	 */
	public Object build(TagData data) {
		return data.getAttributes();
	}
}
