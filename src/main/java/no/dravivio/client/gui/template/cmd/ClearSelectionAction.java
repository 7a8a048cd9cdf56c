package no.dravivio.client.gui.template.cmd;

import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.gui.template.ISelectOperations;

/**
 * Select nothing (ISelectOperations.clearSelection of the active object or the window).
 */
public class ClearSelectionAction extends TemplateAction {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates the action "ClearSelection".
	 */
	public ClearSelectionAction() {
		super("ClearSelection", "Clear Selection", "ClearSelection.gif", "Select nothing", "", 'L');
	}

	/**
	 * Runs clearSelection on the target.
	 */
	public AxxResult execute(AxxParam param) {
		ISelectOperations t = (ISelectOperations) target(ISelectOperations.class);
		if (t == null) {
			return AxxResult.error("Nothing to ClearSelection");
		}
		t.clearSelection();
		return OK;
	}
}
