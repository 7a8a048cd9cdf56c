package no.dravivio.client.appl.formwizard.cmd;

import no.dravivio.client.appl.formwizard.FormWizard;
import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;

/**
 * Wizard button: Goes to the next step.
 */
public class NextAction extends AxxAction {

	private static final long serialVersionUID = 1L;

	/** Creates the action "Next". */
	public NextAction() {
		super("Next", "Next >", null, "Goes to the next step.", null, '\0');
	}

	/** Goes to the next step. */
	public AxxResult execute(AxxParam param) {
		((FormWizard) appContext.getDesktopWindow()).next();
		return OK;
	}
}
