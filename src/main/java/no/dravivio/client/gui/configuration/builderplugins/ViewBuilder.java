package no.dravivio.client.gui.configuration.builderplugins;

import no.dravivio.client.gui.addressing.Address;
import no.dravivio.client.gui.configuration.ConfigUtils;
import no.dravivio.common.Env;
import no.dravivio.common.resource.ResourceBuilder;
import no.dravivio.common.resource.TagData;

/**
 * Builds one view (tag "view"): the Address of its "address" attribute, or null when "system"
 * or "featureid" rule it out.
 */
public class ViewBuilder extends ResourceBuilder {

	/**
	 * Constructor.
	 */
	public ViewBuilder() {
		super("view");
	}

	/**
	 * {@inheritDoc}
	 */
	public Object build(TagData data) {
		Env atts = data.getAttributes();
		String system = atts.getString("system", null);
		if (system != null && !ConfigUtils.checkSystem(system)) {
			return null;
		}
		String feature = atts.getString("featureid");
		if (feature != null && !ConfigUtils.hasLicense(feature)) {
			return null;
		}
		String address = atts.getString("address");
		return address == null ? null : new Address(address);
	}
}
