package no.dravivio.client.gui.wfwizard.cmd;

import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.gui.wfwizard.NeWorkflowWizard;

/**
 * Reads the values of the current page of the workflow wizard again.
 */
public class RefreshAction extends AxxAction {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates the action "Refresh".
	 */
	public RefreshAction() {
		super("Refresh", "Refresh", null, "Read the values again", null, null);
	}

	/**
	 * Refreshes the current page.
	 */
	public AxxResult execute(AxxParam param) {
		if (appContext != null && appContext.getDesktopWindow() instanceof NeWorkflowWizard) {
			((NeWorkflowWizard) appContext.getDesktopWindow()).refresh();
			return OK;
		}
		return AxxResult.error("No workflow wizard");
	}
}
