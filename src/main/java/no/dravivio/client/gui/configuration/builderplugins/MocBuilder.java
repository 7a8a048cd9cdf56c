/*
 * Registers handlers for moc items, menus and views. Each child tag is then resolved through
 * TemplateResource only for the effects of building it, such as menus registering merge points.
 */
package no.dravivio.client.gui.configuration.builderplugins;

import java.util.Iterator;

import no.dravivio.common.resource.ResourceBuilder;
import no.dravivio.common.resource.TagData;
import no.dravivio.common.resource.TemplateResource;

/**
 * Builds each child resource of a "moc" tag; produces no object itself.
 */
public class MocBuilder extends ResourceBuilder {

	public MocBuilder()	{
		super("moc");
		getMapper().addHandler(new MocItemBuilder());
		getMapper().addHandler(new MenuBuilder());
		getMapper().addHandler(new ViewsBuilder());
	}

	@Override
	public Object build(TagData data) {
		Iterator<TagData> i = data.getChildren().iterator();
		while (i.hasNext()) {
			TagData td = i.next();
			String id = td.getId();
			System.out.println("Moc id:" + id);
			// The returned resource is ignored.
			TemplateResource.getInstance().getResource(id, false);
		}
		return null;
	}

}
