package no.dravivio.client.gui.wfwizard.cmd;

import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.gui.wfwizard.NeWorkflowWizard;

/**
 * Goes to the step before in the workflow wizard of the application.
 */
public class PreviousAction extends AxxAction {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates the action "Previous".
	 */
	public PreviousAction() {
		super("Previous", "Previous", null, "Go to the previous step", null, null);
	}

	/**
	 * Moves the wizard back.
	 */
	public AxxResult execute(AxxParam param) {
		if (appContext != null && appContext.getDesktopWindow() instanceof NeWorkflowWizard) {
			((NeWorkflowWizard) appContext.getDesktopWindow()).previous();
			return OK;
		}
		return AxxResult.error("No workflow wizard");
	}
}
