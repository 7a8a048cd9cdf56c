package no.dravivio.client.gui.configuration.builderplugins;

import no.dravivio.client.gui.ApplicationManager;
import no.dravivio.client.gui.Desktop;
import no.dravivio.common.Env;
import no.dravivio.common.resource.ResourceBuilder;
import no.dravivio.common.resource.TagData;

/**
 * Builds an application docked in a split pane (tag "application"): runs application "id"
 * (instance "instance") in the desktop with the attributes as desktop settings (titled, title,
 * visible) and gives its window.
 */
public class ApplicationBuilder extends ResourceBuilder {

	/**
	 * Constructor.
	 */
	public ApplicationBuilder() {
		super("application");
	}

	/**
	 * {@inheritDoc}
	 */
	public Object build(TagData data) {
		Env atts = data.getAttributes();
		return ApplicationManager.getInstance().runDesktopApplication(Desktop.getInstance(), atts.getString("id"),
			atts.getString("instance"), null, atts);
	}
}
