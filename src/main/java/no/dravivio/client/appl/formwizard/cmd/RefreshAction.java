package no.dravivio.client.appl.formwizard.cmd;

import no.dravivio.client.appl.formwizard.FormWizard;
import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;

/**
 * Wizard button: Drops the changes of the step and reads it again.
 */
public class RefreshAction extends AxxAction {

	private static final long serialVersionUID = 1L;

	/** Creates the action "Refresh". */
	public RefreshAction() {
		super("Refresh", "Refresh", null, "Drops the changes of the step and reads it again.", null, '\0');
	}

	/** Drops the changes of the step and reads it again. */
	public AxxResult execute(AxxParam param) {
		((FormWizard) appContext.getDesktopWindow()).refresh();
		return OK;
	}
}
