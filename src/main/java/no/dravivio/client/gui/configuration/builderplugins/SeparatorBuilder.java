package no.dravivio.client.gui.configuration.builderplugins;

import javax.swing.JSeparator;

import no.dravivio.common.resource.ResourceBuilder;
import no.dravivio.common.resource.TagData;

/**
 * Builds a separator (tag "separator") for menus and tool bars.
 */
public class SeparatorBuilder extends ResourceBuilder {

	/**
	 * Constructor.
	 */
	public SeparatorBuilder() {
		super("separator");
	}

	/**
	 * {@inheritDoc}
	 */
	public Object build(TagData data) {
		return new JSeparator();
	}
}
