package no.dravivio.client.gui.forms;

import java.util.EventObject;

/**
 * Tells that a form element is about to be shown or hidden.
 */
public class DynamicFormUIEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	/** @param source the element. */
	public DynamicFormUIEvent(Object source) {
		super(source);
	}
}
