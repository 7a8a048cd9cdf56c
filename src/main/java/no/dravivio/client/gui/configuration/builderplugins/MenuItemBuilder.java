package no.dravivio.client.gui.configuration.builderplugins;

import no.dravivio.client.gui.AxxMenuItem;
import no.dravivio.client.gui.action.CommandAction;
import no.dravivio.common.resource.ResourceBuilder;
import no.dravivio.common.resource.TagData;

/**
 * Builds a menu item (tag "item") from the same attributes as an application entry (see
 * FormAppBuilder: id, name, icon, description, action, mnemonic, shortcut, threaded, system,
 * featureid, condition). Gives null when the entry is left out.
 */
public class MenuItemBuilder extends ResourceBuilder {

	private FormAppBuilder actionBuilder = new FormAppBuilder();

	/**
	 * Constructor.
	 */
	public MenuItemBuilder() {
		super("item");
	}

	/**
	 * {@inheritDoc}
	 */
	public Object build(TagData data) {
		CommandAction action = (CommandAction) actionBuilder.build(data);
		return action == null ? null : new AxxMenuItem(action);
	}
}
