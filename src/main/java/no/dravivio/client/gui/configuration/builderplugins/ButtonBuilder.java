package no.dravivio.client.gui.configuration.builderplugins;

import no.dravivio.client.gui.action.CommandAction;
import no.dravivio.client.gui.toolbar.ToolbarButton;
import no.dravivio.common.resource.ResourceBuilder;
import no.dravivio.common.resource.TagData;

/**
 * Builds a tool bar button (tag "button") from the same attributes as a menu item.
 */
public class ButtonBuilder extends ResourceBuilder {

	private FormAppBuilder actionBuilder = new FormAppBuilder();

	/**
	 * Constructor.
	 */
	public ButtonBuilder() {
		super("button");
	}

	/**
	 * {@inheritDoc}
	 */
	public Object build(TagData data) {
		CommandAction action = (CommandAction) actionBuilder.build(data);
		if (action == null) {
			return null;
		}
		ToolbarButton b = new ToolbarButton(action);
		b.setName(action.getId());
		return b;
	}
}
