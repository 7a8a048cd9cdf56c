package no.dravivio.client.gui.forms;

import no.dravivio.client.gui.ApplicationContext;

/**
 * Form-specific code named by the root attribute <code>handler</code>.
 */
public interface IFormHandler {

	/** Called when the form has been built. */
	void installHandler(ApplicationContext appContext, AxxFormContainer container);

	/** Called before the form is removed. */
	void uninstallHandler(ApplicationContext appContext, AxxFormContainer container);
}
