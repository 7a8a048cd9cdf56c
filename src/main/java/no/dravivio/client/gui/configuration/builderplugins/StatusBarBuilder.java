/*
 * Builds a "statusbar" tag into a Statusbar holding one component per child. Each component is
 * resolved through TemplateResource and added under the child's id.
 */
package no.dravivio.client.gui.configuration.builderplugins;

import java.util.Iterator;

import javax.swing.JComponent;

import no.dravivio.client.gui.Desktop;
import no.dravivio.client.gui.Statusbar;
import no.dravivio.common.ICleanUp;
import no.dravivio.common.resource.ResourceBuilder;
import no.dravivio.common.resource.TagData;
import no.dravivio.common.resource.TemplateResource;

public class StatusBarBuilder extends ResourceBuilder {

	/**
	 * Const
	 */
	public StatusBarBuilder()
	{
		super("statusbar");
		getMapper().addHandler(new StatusItemBuilder());
	}

	/**
	 * {@inheritDoc}
	 */
	public Object build(TagData data)
	{
		Statusbar bar = new Statusbar(data.getAttributes().getString("name"));

		Iterator<TagData> i = data.getChildren().iterator();
		while (i.hasNext())
		{
			TagData child = i.next();

			JComponent component = (JComponent)TemplateResource.getInstance().getResource(child.getId(), false);
			String id = child.getId();
			int pos = child.getAttributes().getInt("pos");

			// A pos of -1 adds the component without a position; any other value is passed on as
			// its position.
			if (pos != -1)
			{
				bar.add(id, component, pos);
			}
			else
			{
				bar.add(id, component);
			}

			// Components that implement ICleanUp are also registered with the Desktop through
			// addCleanUp.
			if (component instanceof ICleanUp)
			{
				Desktop.getInstance().addCleanUp((ICleanUp)component);
			}
		}
		return bar;
	}

}
