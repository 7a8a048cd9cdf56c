package no.dravivio.client.gui.template.cmd;

import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.gui.template.IClipboardOperations;

/**
 * Paste the clipboard (IClipboardOperations.paste of the active object or the window).
 */
public class PasteAction extends TemplateAction {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates the action "Paste".
	 */
	public PasteAction() {
		super("Paste", "Paste", "Paste.gif", "Paste the clipboard", "ctrl V", 'P');
	}

	/**
	 * Runs paste on the target.
	 */
	public AxxResult execute(AxxParam param) {
		IClipboardOperations t = (IClipboardOperations) target(IClipboardOperations.class);
		if (t == null) {
			return AxxResult.error("Nothing to Paste");
		}
		t.paste();
		return OK;
	}
}
