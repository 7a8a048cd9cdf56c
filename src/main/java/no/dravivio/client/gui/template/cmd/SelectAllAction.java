package no.dravivio.client.gui.template.cmd;

import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.gui.template.ISelectOperations;

/**
 * Select everything (ISelectOperations.selectAll of the active object or the window).
 */
public class SelectAllAction extends TemplateAction {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates the action "SelectAll".
	 */
	public SelectAllAction() {
		super("SelectAll", "Select All", "SelectAll.gif", "Select everything", "ctrl A", 'A');
	}

	/**
	 * Runs selectAll on the target.
	 */
	public AxxResult execute(AxxParam param) {
		ISelectOperations t = (ISelectOperations) target(ISelectOperations.class);
		if (t == null) {
			return AxxResult.error("Nothing to SelectAll");
		}
		t.selectAll();
		return OK;
	}
}
