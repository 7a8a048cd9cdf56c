/*
 * Builds a "splitpane" tag into a SplitPane whose orientation and divider location come from the
 * tag's attributes. Its two sides are the first two children resolved through TemplateResource.
 * Children may be applications or nested split panes, since the builder registers itself as a
 * handler.
 */
package no.dravivio.client.gui.configuration.builderplugins;

import java.awt.Component;
import java.util.Iterator;

import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.client.gui.SplitPane;
import no.dravivio.common.Env;
import no.dravivio.common.resource.ResourceBuilder;
import no.dravivio.common.resource.TagData;
import no.dravivio.common.resource.TemplateResource;

public class SplitPaneBuilder extends ResourceBuilder {

	/**
	 * Const
	 */
	public SplitPaneBuilder()
	{
		super("splitpane");
		getMapper().addHandler(new ApplicationBuilder());
		getMapper().addHandler(this);
	}

	/**
	 * {@inheritDoc}
	 */
	public Object build(TagData data)
	{
		SplitPane splitPane = null;

		Env atts = data.getAttributes();
		String alignment = atts.getString("alignment");

		double divider = atts.getDouble("divider");

		// A missing alignment gives a horizontal split; any value other than "horizontal" or
		// "vertical" throws IllegalArgumentException.
		if(alignment != null)
		{
			if(alignment.equals("horizontal"))
			{
				splitPane = new SplitPane(SplitPane.HORIZONTAL_SPLIT);
			}
			else if(alignment.equals("vertical"))
			{
				splitPane = new SplitPane(SplitPane.VERTICAL_SPLIT);
			}
			else
			{
				throw new IllegalArgumentException("Illegal alignment for splitpane, argument was " + alignment + ", should be 'horizontal' or 'vertical'");
			}
		}
		else
		{
			splitPane = new SplitPane(SplitPane.HORIZONTAL_SPLIT);
		}

		splitPane.setDividerLocation(divider);

		Iterator<TagData> i = data.getChildren().iterator();

		while (i.hasNext())
		{
			TagData td = i.next();

			Object childInstance = TemplateResource.getInstance().getResource(td.getId(), false);

			if (childInstance instanceof DesktopWindow)
			{
				// A DesktopWindow child is replaced by its UI so that a Component can be placed in
				// the pane.
				childInstance = ((DesktopWindow)childInstance).getUI();
			}

			// The first child fills the left side and the second the right; further children are
			// built but not added.
			if (splitPane.getLeftComponent() == null)
			{
				splitPane.setLeftComponent((Component)childInstance);
			}
			else if(splitPane.getRightComponent() == null)
			{
				splitPane.setRightComponent((Component)childInstance);
			}
		}

		return splitPane;
	}

}
