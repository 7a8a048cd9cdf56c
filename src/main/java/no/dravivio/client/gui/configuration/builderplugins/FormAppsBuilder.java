/*
 * Builds a "formapps" tag into an array of CommandAction, one per child resolved through
 * TemplateResource, after checking the tag's system and license. Child "app" tags are handled by
 * FormAppBuilder.
 */
package no.dravivio.client.gui.configuration.builderplugins;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import no.dravivio.client.gui.action.CommandAction;
import no.dravivio.client.gui.configuration.ConfigUtils;
import no.dravivio.common.Env;
import no.dravivio.common.resource.ResourceBuilder;
import no.dravivio.common.resource.TagData;
import no.dravivio.common.resource.TemplateResource;

public class FormAppsBuilder extends ResourceBuilder {

	public FormAppsBuilder()	{
		super("formapps");
		getMapper().addHandler(new FormAppBuilder());
	}

	public Object build(TagData data)	{
		Env atts = data.getAttributes();
        String system=atts.getString("system",null);
        if(system!=null && !ConfigUtils.checkSystem(system))
        {
            return null;
        }
        String feature=atts.getString("featureid");
        // Failing either check returns null rather than an empty array.
        if(feature!=null && !ConfigUtils.hasLicense(feature)) return null;
		List<CommandAction> views = new ArrayList<CommandAction>();
		if (data.getChildren() != null)
		{
			Iterator<TagData> i = data.getChildren().iterator();
			while (i.hasNext())
			{
				TagData tag = i.next();
				CommandAction view = (CommandAction)TemplateResource.getInstance().getResource(tag.getId(), false);
				if(view != null )
                {
                    // Children that resolve to null, or to a disabled action such as one with no
                    // command, are left out.
                    if( view.isEnabled())
                    {
                        views.add(view);
                    }
				}
			}
		}
		// With no children the result is an empty array.
		return views.toArray(new CommandAction[0]);
	}

}
