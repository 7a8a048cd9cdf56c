package no.dravivio.client.gui.configuration.builderplugins;

import no.dravivio.client.gui.action.CommandAction;
import no.dravivio.client.gui.toolbar.ToggleToolbarButton;
import no.dravivio.common.resource.ResourceBuilder;
import no.dravivio.common.resource.TagData;

/**
 * Builds a tool bar toggle button (tag "togglebutton") from the same attributes as a menu item.
 */
public class ToggleButtonBuilder extends ResourceBuilder {

	private FormAppBuilder actionBuilder = new FormAppBuilder();

	/**
	 * Constructor.
	 */
	public ToggleButtonBuilder() {
		super("togglebutton");
	}

	/**
	 * {@inheritDoc}
	 */
	public Object build(TagData data) {
		CommandAction action = (CommandAction) actionBuilder.build(data);
		if (action == null) {
			return null;
		}
		ToggleToolbarButton b = new ToggleToolbarButton(action);
		b.setName(action.getId());
		return b;
	}
}
