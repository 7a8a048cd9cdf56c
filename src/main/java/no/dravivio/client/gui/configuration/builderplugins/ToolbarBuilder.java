/*
 * Builds a "toolbar" tag into a Toolbar of the buttons, toggle buttons and separators its children
 * resolve to through TemplateResource.
 */
package no.dravivio.client.gui.configuration.builderplugins;

import java.awt.Component;
import java.util.Iterator;

import javax.swing.JSeparator;

import no.dravivio.client.gui.Toolbar;
import no.dravivio.common.resource.ResourceBuilder;
import no.dravivio.common.resource.TagData;
import no.dravivio.common.resource.TemplateResource;

public class ToolbarBuilder extends ResourceBuilder {

	/**
	 * Const
	 */
	public ToolbarBuilder()
	{
		super("toolbar");
		getMapper().addHandler(new ButtonBuilder());
		getMapper().addHandler(new SeparatorBuilder());
		getMapper().addHandler(new ToggleButtonBuilder());
	}

	/**
	 * {@inheritDoc}
	 */
	public Object build(TagData data)
	{
		// The toolbar's name and id are fixed and are not read from the tag's attributes.
		Toolbar toolbar = new Toolbar("Standard", "$STANDARD");
		Iterator<TagData> i = data.getChildren().iterator();

		while (i.hasNext())
		{
			TagData td = i.next();

			Object builtSub = TemplateResource.getInstance().getResource(td.getId(), false);

			// The JSeparator check must come first, because a JSeparator is also a Component.
			// Checked first, it becomes the toolbar's own separator rather than an added
			// component. Results that are not Components are skipped.
			if (builtSub instanceof JSeparator)
			{

				toolbar.addSeparator();
			}
			else if (builtSub instanceof Component)
			{
				toolbar.add((Component)builtSub);
			}
		}
		return toolbar;
	}

}
