package no.dravivio.client.appl.viewer;

import no.dravivio.client.gui.template.CommonWindowApplicationContext;

/**
 * The context of the browser window ({@link Viewer}), application id "Browser".
 */
public class ViewerApplicationContext extends CommonWindowApplicationContext {

	/** The window actions of the browser. */
	public static final String[] ACTIONS = {
		"Open",
		"Close",
		"Stop",
		"Refresh"
	};

	/** Creates the context "Browser" of the Viewer window. */
	public ViewerApplicationContext() {
		this("Browser", Viewer.class);
	}

	/** Creates a context with a name and window class. */
	public ViewerApplicationContext(String name, Class windowClass) {
		super(name, windowClass);
	}

	/** Registers the window actions. */
	public void initialize() {
		addActions(ACTIONS);
	}
}
