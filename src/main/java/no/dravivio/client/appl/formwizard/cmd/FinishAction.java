package no.dravivio.client.appl.formwizard.cmd;

import no.dravivio.client.appl.formwizard.FormWizard;
import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;

/**
 * Wizard button: Saves the changes and closes the wizard.
 */
public class FinishAction extends AxxAction {

	private static final long serialVersionUID = 1L;

	/** Creates the action "Finish". */
	public FinishAction() {
		super("Finish", "Finish", null, "Saves the changes and closes the wizard.", null, '\0');
	}

	/** Saves the changes and closes the wizard. */
	public AxxResult execute(AxxParam param) {
		((FormWizard) appContext.getDesktopWindow()).finish();
		return OK;
	}
}
