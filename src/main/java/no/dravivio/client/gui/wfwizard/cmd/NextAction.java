package no.dravivio.client.gui.wfwizard.cmd;

import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.gui.wfwizard.NeWorkflowWizard;

/**
 * Goes to the next step of the workflow wizard of the application.
 */
public class NextAction extends AxxAction {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates the action "Next".
	 */
	public NextAction() {
		super("Next", "Next", null, "Go to the next step", null, null);
	}

	/**
	 * Moves the wizard on.
	 */
	public AxxResult execute(AxxParam param) {
		if (appContext != null && appContext.getDesktopWindow() instanceof NeWorkflowWizard) {
			((NeWorkflowWizard) appContext.getDesktopWindow()).next();
			return OK;
		}
		return AxxResult.error("No workflow wizard");
	}
}
