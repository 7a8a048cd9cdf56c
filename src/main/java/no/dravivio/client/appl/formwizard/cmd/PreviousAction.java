package no.dravivio.client.appl.formwizard.cmd;

import no.dravivio.client.appl.formwizard.FormWizard;
import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;

/**
 * Wizard button: Goes to the previous step.
 */
public class PreviousAction extends AxxAction {

	private static final long serialVersionUID = 1L;

	/** Creates the action "Previous". */
	public PreviousAction() {
		super("Previous", "< Previous", null, "Goes to the previous step.", null, '\0');
	}

	/** Goes to the previous step. */
	public AxxResult execute(AxxParam param) {
		((FormWizard) appContext.getDesktopWindow()).previous();
		return OK;
	}
}
