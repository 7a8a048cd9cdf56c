package no.dravivio.client.gui.template;

import no.dravivio.client.gui.ApplicationContext;

/**
 * The application context of a CommonWindow; subclasses add the common actions they offer by name
 * (addActions: "Open", "Save", "Close", "Copy", ...).
 */
public class CommonWindowApplicationContext extends ApplicationContext {

	/**
	 * Creates the context with its name and window class.
	 */
	public CommonWindowApplicationContext(String name, Class windowClass) {
		super(name, windowClass);
	}
}
