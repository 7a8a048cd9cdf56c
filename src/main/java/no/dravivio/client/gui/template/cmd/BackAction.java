package no.dravivio.client.gui.template.cmd;

import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.gui.template.INavigationOperations;

/**
 * Show the previous page (INavigationOperations.back of the active object or the window).
 */
public class BackAction extends TemplateAction {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates the action "Back".
	 */
	public BackAction() {
		super("Back", "Back", "Back.gif", "Show the previous page", "alt LEFT", 'B');
	}

	/**
	 * Runs back on the target.
	 */
	public AxxResult execute(AxxParam param) {
		INavigationOperations t = (INavigationOperations) target(INavigationOperations.class);
		if (t == null) {
			return AxxResult.error("Nothing to Back");
		}
		t.back();
		return OK;
	}
}
