package no.dravivio.client.gui.action;

import java.util.EventObject;

import no.dravivio.client.gui.ApplicationContext;

/**
 * Tells that the active object stored under a key of an application context changed.
 */
public class ContextChangeEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private Object key;
	private Object oldValue;
	private Object newValue;

	/**
	 * Creates the event.
	 */
	public ContextChangeEvent(ApplicationContext source, Object key, Object oldValue, Object newValue) {
		super(source);
		this.key = key;
		this.oldValue = oldValue;
		this.newValue = newValue;
	}

	/** The application context whose active object changed. */
	public ApplicationContext getAppContext() {
		return (ApplicationContext) getSource();
	}
}
