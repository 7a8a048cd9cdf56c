package no.dravivio.client.gui.template.cmd;

import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.gui.template.IClipboardOperations;

/**
 * Copy the selection (IClipboardOperations.copy of the active object or the window).
 */
public class CopyAction extends TemplateAction {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates the action "Copy".
	 */
	public CopyAction() {
		super("Copy", "Copy", "Copy.gif", "Copy the selection", "ctrl C", 'C');
	}

	/**
	 * Runs copy on the target.
	 */
	public AxxResult execute(AxxParam param) {
		IClipboardOperations t = (IClipboardOperations) target(IClipboardOperations.class);
		if (t == null) {
			return AxxResult.error("Nothing to Copy");
		}
		t.copy();
		return OK;
	}
}
