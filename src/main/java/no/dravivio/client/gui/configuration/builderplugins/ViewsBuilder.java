/*
 * Builds a "views" tag into an array of Address, one per child view resolved through
 * TemplateResource, after checking the tag's system and license.
 */
package no.dravivio.client.gui.configuration.builderplugins;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import no.dravivio.client.gui.addressing.Address;
import no.dravivio.client.gui.configuration.ConfigUtils;
import no.dravivio.common.Env;
import no.dravivio.common.resource.ResourceBuilder;
import no.dravivio.common.resource.TagData;
import no.dravivio.common.resource.TemplateResource;

public class ViewsBuilder extends ResourceBuilder {

	/**
	 * Constructor
	 */
	public ViewsBuilder()	{
		super("views");
		getMapper().addHandler(new ViewBuilder());
	}

	/**
	 * {@inheritDoc}
	 */
	public Object build(TagData data)	{
		Env atts = data.getAttributes();
		String system=atts.getString("system",null);
		if(system!=null && !ConfigUtils.checkSystem(system))
		{
			return null;
		}
		String feature=atts.getString("featureid");
		// Failing the system or license check returns null rather than an empty array.
		if(feature!=null && !ConfigUtils.hasLicense(feature)) return null;

		List<Address> views = new ArrayList<Address>();
		if (data.getChildren() != null) {
			Iterator<TagData> i = data.getChildren().iterator();

			while (i.hasNext()) {
				TagData tag = i.next();
				Address view = (Address)TemplateResource.getInstance().getResource(tag.getId(), false);
				// Children that resolve to null are dropped, so the array can be shorter than the
				// child list.
				if(view != null ) views.add(view);
			}
		}
		return views.toArray(new Address[0]);
	}

}
