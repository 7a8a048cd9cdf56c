package no.dravivio.client.appl.objectviewer;

import no.dravivio.client.gui.ApplicationContext;

/**
 * The context of the object viewer, application id "ObjectViewer".
 */
public class ObjectViewerApplicationContext extends ApplicationContext {

	/** Creates the context "ObjectViewer" of the ObjectViewer window. */
	public ObjectViewerApplicationContext() {
		super("ObjectViewer", ObjectViewer.class);
	}
}
