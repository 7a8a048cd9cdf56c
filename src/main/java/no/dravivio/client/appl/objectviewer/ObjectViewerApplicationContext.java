package no.dravivio.client.appl.objectviewer;

import no.dravivio.client.gui.ApplicationContext;
import no.dravivio.client.gui.template.cmd.ClearSelectionAction;
import no.dravivio.client.gui.template.cmd.CopyAction;
import no.dravivio.client.gui.template.cmd.DeleteAction;
import no.dravivio.client.gui.template.cmd.InvertSelectionAction;

/**
 * The context of the object viewer, application id "ObjectViewer".
 */
public class ObjectViewerApplicationContext extends ApplicationContext {

	/** The actions that the viewer's views use (the table view saves, adds and deletes rows). */
	public static final String[] ACTIONS = {
		"Save",
		"Stop",
		"Refresh",
		"Copy",
		"SelectAll",
		"ClearSelection",
		"InvertSelection",
		"Add",
		"Delete"
	};

	/** Creates the context "ObjectViewer" of the ObjectViewer window. */
	public ObjectViewerApplicationContext() {
		super("ObjectViewer", ObjectViewer.class);
	}

	/** Registers the actions; those that work on selected rows start disabled. */
	public void initialize() {
		addActions(ACTIONS);
		setActionEnabled(new Class[] {CopyAction.class, ClearSelectionAction.class, InvertSelectionAction.class,
			DeleteAction.class}, false);
	}
}
