package no.dravivio.client.appl.attributes;

import no.dravivio.client.appl.attributes.cmd.Open;
import no.dravivio.client.gui.ApplicationContext;

/**
 * The context of the attributes viewer, application id "AttributesViewer".
 */
public class AttributesViewerApplicationContext extends ApplicationContext {

	/** Creates the context "AttributesViewer" of the AttributesViewer window. */
	public AttributesViewerApplicationContext() {
		super("AttributesViewer", AttributesViewer.class);
	}

	/** Registers the command Open(file:'object://..'). */
	public void initialize() {
		add(new Open());
	}
}
