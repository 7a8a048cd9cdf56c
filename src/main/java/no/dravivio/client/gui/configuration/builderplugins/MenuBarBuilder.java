/*
 * Builds a "menubar" tag into an AxxMenuBar, with MenuBuilder registered for child menus. Its
 * menus are the children resolved through TemplateResource.
 */
package no.dravivio.client.gui.configuration.builderplugins;

import java.util.Iterator;

import no.dravivio.client.gui.AxxMenu;
import no.dravivio.client.gui.AxxMenuBar;
import no.dravivio.common.resource.ResourceBuilder;
import no.dravivio.common.resource.TagData;
import no.dravivio.common.resource.TemplateResource;

public class MenuBarBuilder extends ResourceBuilder {

	/**
	 * Const
	 */
	public MenuBarBuilder()
	{
		super("menubar");
		getMapper().addHandler(new MenuBuilder());
	}

	/**
	 * {@inheritDoc}
	 */
	public Object build(TagData data)
	{
		// The name attribute, defaulting to "Menu", is passed as both constructor arguments.
		AxxMenuBar menuBar = new AxxMenuBar(data.getAttributes().getString("name", "Menu"), data.getAttributes().getString("name", "Menu"));

		Iterator<TagData> i = data.getChildren().iterator();
		while(i.hasNext())
		{
			TagData td = i.next();
			AxxMenu menu = (AxxMenu)TemplateResource.getInstance().getResource(td.getId(), false);
			// A child can resolve to null, for example when MenuBuilder rejects it for the current
			// system; it is logged and skipped.
			if (menu == null)
			{
				log.warn("No menu created for " + td.getId());
			}
			else
			{
				menuBar.add(menu);
			}
		}
		return menuBar;
	}

}
