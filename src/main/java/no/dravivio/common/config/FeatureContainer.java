package no.dravivio.common.config;

import no.dravivio.common.feature.Feature;

import org.w3c.dom.Element;

/**
 * A "features" container:
 * {@code <feature key="K" description="..." enabled="true" locked="false"/>}, keyed by key.
 */
public class FeatureContainer extends ConfigContainerImpl
{
	/** Reads a feature element. */
	protected void readItem(Element e)
	{
		String key = e.getAttribute("key");
		put(key, new Feature(key, e.getAttribute("description"), !"false".equals(e.getAttribute("enabled")),
			"true".equals(e.getAttribute("locked")), true, true, true, null));
	}
}
