/*
 * Builds a "menu" tag into an AxxMenu in one of two forms. It is either a merge point registered
 * with MenuMerger, or a regular menu filled with the items, separators and submenus its children
 * resolve to through TemplateResource. Because the builder registers itself as a handler, nested
 * menu tags are built recursively. A system attribute that does not match the current system makes
 * the build return null.
 */
package no.dravivio.client.gui.configuration.builderplugins;

import java.util.Iterator;

import javax.swing.JSeparator;

import no.dravivio.client.gui.AxxMenu;
import no.dravivio.client.gui.AxxMenuItem;
import no.dravivio.client.gui.MenuMerger;
import no.dravivio.client.gui.configuration.ConfigUtils;
import no.dravivio.common.Env;
import no.dravivio.common.lang.TranslationManager;
import no.dravivio.common.resource.ResourceBuilder;
import no.dravivio.common.resource.TagData;
import no.dravivio.common.resource.TemplateResource;

public class MenuBuilder extends ResourceBuilder {

	/**
	 * Constructor
	 */
	public MenuBuilder()
	{
		super("menu");
		getMapper().addHandler(new MenuItemBuilder());
		getMapper().addHandler(new SeparatorBuilder());
		getMapper().addHandler(this);
	}

	/**
	 * {@inheritDoc}
	 */
	public Object build(TagData data)
	{
		AxxMenu menu = new AxxMenu();

		Env atts = data.getAttributes();
		// Only build the menu for the listed systems
        String system=atts.getString("system",null);
		if(system!=null && !ConfigUtils.checkSystem(system))
		{
			return null;
		}
		String condition = atts.getString("condition", null);
		menu.setCondition(condition);
		String merge = atts.getString("merge");

		if (merge != null)
		{
			// A merge menu is a placeholder whose text is the merge key in parentheses (merge
			// "file" gives "(file)"), named MERGE and stored under that key. Its children, name,
			// mnemonic and feature id are not read.
			menu = new AxxMenu("(" + merge + ")");
			menu.setName("MERGE");

			MenuMerger.getInstance().getMergePoints().put(merge, menu);
		}
		else
		{
			TranslationManager trsmgr = TranslationManager.getInstance();

			String name = trsmgr.getString(atts.getString("name"));
			String mnemonic = trsmgr.getString(atts.getString("mnemonic"));
            String featureID=atts.getString("featureid");

			if(mnemonic != null)
			{
				// Only the first character of the translated mnemonic is used.
				menu.setMnemonic(mnemonic.charAt(0));
			}
			if(name != null)
			{
				menu.setText(name);
				menu.setName(name);
			}
            if(featureID!=null) 
            {
                ConfigUtils.processFeature(menu,featureID);
            }
			if (data.getChildren() != null)
			{
				Iterator<TagData> i = data.getChildren().iterator();

				while (i.hasNext())
				{
					TagData td = i.next();
					Object builtChild = TemplateResource.getInstance().getResource(td.getId(), false);
					// Children that resolve to null or to any other type are skipped.
					if (builtChild instanceof AxxMenuItem)
					{
						menu.add((AxxMenuItem) builtChild);
					}
					else if (builtChild instanceof JSeparator)
					{
						menu.addSeparator();
					}
                    else if(builtChild instanceof  AxxMenu)
                    {
                        menu.add((AxxMenu)builtChild);
                    }
				}
			}
		}
		return menu;
	}

}
