package no.dravivio.client.gui.template.cmd;

import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.gui.template.IEditOperations;

/**
 * Delete the selected entry (IEditOperations.delete of the active object or the window).
 */
public class DeleteAction extends TemplateAction {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates the action "Delete".
	 */
	public DeleteAction() {
		super("Delete", "Delete", "Delete.png", "Delete the selected entry", "DELETE", 'D');
	}

	/**
	 * Runs delete on the target.
	 */
	public AxxResult execute(AxxParam param) {
		IEditOperations t = (IEditOperations) target(IEditOperations.class);
		if (t == null) {
			return AxxResult.error("Nothing to Delete");
		}
		t.delete();
		return OK;
	}
}
