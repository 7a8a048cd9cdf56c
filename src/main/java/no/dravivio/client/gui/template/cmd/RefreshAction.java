package no.dravivio.client.gui.template.cmd;

import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.gui.template.IRefreshOperations;

/**
 * Reload what is shown (IRefreshOperations.refresh of the active object or the window).
 */
public class RefreshAction extends TemplateAction {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates the action "Refresh".
	 */
	public RefreshAction() {
		super("Refresh", "Refresh", "Refresh.png", "Reload what is shown", "F5", 'R');
	}

	/**
	 * Runs refresh on the target.
	 */
	public AxxResult execute(AxxParam param) {
		IRefreshOperations t = (IRefreshOperations) target(IRefreshOperations.class);
		if (t == null) {
			return AxxResult.error("Nothing to Refresh");
		}
		t.refresh();
		return OK;
	}
}
