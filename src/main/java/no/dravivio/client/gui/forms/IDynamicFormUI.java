package no.dravivio.client.gui.forms;

/**
 * Told when form elements become visible or invisible.
 */
public interface IDynamicFormUI {

	/** The element is about to be shown. */
	void elementWillBecomeVisible(DynamicFormUIEvent e);

	/** The element is about to be hidden. */
	void elementWillBecomeInvisible(DynamicFormUIEvent e);
}
