package no.dravivio.client.gui.template.cmd;

import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.gui.template.IEditOperations;

/**
 * Add an entry (IEditOperations.add of the active object or the window).
 */
public class AddAction extends TemplateAction {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates the action "Add".
	 */
	public AddAction() {
		super("Add", "Add", "AddRow.png", "Add an entry", "", 'A');
	}

	/**
	 * Runs add on the target.
	 */
	public AxxResult execute(AxxParam param) {
		IEditOperations t = (IEditOperations) target(IEditOperations.class);
		if (t == null) {
			return AxxResult.error("Nothing to Add");
		}
		t.add();
		return OK;
	}
}
