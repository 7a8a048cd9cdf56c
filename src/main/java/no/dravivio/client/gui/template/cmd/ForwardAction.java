package no.dravivio.client.gui.template.cmd;

import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.gui.template.INavigationOperations;

/**
 * Show the next page (INavigationOperations.forward of the active object or the window).
 */
public class ForwardAction extends TemplateAction {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates the action "Forward".
	 */
	public ForwardAction() {
		super("Forward", "Forward", "Forward.gif", "Show the next page", "alt RIGHT", 'F');
	}

	/**
	 * Runs forward on the target.
	 */
	public AxxResult execute(AxxParam param) {
		INavigationOperations t = (INavigationOperations) target(INavigationOperations.class);
		if (t == null) {
			return AxxResult.error("Nothing to Forward");
		}
		t.forward();
		return OK;
	}
}
