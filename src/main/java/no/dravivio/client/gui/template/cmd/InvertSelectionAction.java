package no.dravivio.client.gui.template.cmd;

import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.gui.template.ISelectOperations;

/**
 * Invert the selection (ISelectOperations.invertSelection of the active object or the window).
 */
public class InvertSelectionAction extends TemplateAction {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates the action "InvertSelection".
	 */
	public InvertSelectionAction() {
		super("InvertSelection", "Invert Selection", "InvertSelection.gif", "Invert the selection", "", 'I');
	}

	/**
	 * Runs invertSelection on the target.
	 */
	public AxxResult execute(AxxParam param) {
		ISelectOperations t = (ISelectOperations) target(ISelectOperations.class);
		if (t == null) {
			return AxxResult.error("Nothing to InvertSelection");
		}
		t.invertSelection();
		return OK;
	}
}
