/*
 * Closes the form wizard when its Cancel button is pressed, by calling windowClosing on the window
 * of the action's context.
 */
package no.dravivio.client.appl.formwizard.cmd;

import no.dravivio.client.appl.formwizard.FormWizard;
import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;

/**
 * Wizard button: Closes the wizard.
 */
public class CancelAction extends AxxAction {

	private static final long serialVersionUID = 1L;

	/** Creates the action "Cancel". */
	public CancelAction() {
		super("Cancel", "Cancel", null, "Closes the wizard.", null, '\0');
	}

	/** Closes the wizard. */
	public AxxResult execute(AxxParam param) {
		((FormWizard) appContext.getDesktopWindow()).windowClosing();
		// The result is OK whatever windowClosing does.
		return OK;
	}
}
