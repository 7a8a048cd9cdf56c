package no.dravivio.client.gui.template.cmd;

import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;

/**
 * Save to another file.
 */
public class SaveAsAction extends FileAction {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates the action "SaveAs".
	 */
	public SaveAsAction() {
		super("SaveAs", "Save As...", "SaveAs.gif", "Save to another file", "", 'A');
	}

	/**
	 * Save to another file.
	 */
	public AxxResult execute(AxxParam param) {
		return run(choose(true), true);
	}
}
