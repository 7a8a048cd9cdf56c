package no.dravivio.client.gui.template.cmd;

import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;

/**
 * Save to the file.
 */
public class SaveAction extends FileAction {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates the action "Save".
	 */
	public SaveAction() {
		super("Save", "Save", "Save.gif", "Save to the file", "ctrl S", 'S');
	}

	/**
	 * Save to the file.
	 */
	public AxxResult execute(AxxParam param) {
		return run(fileName() != null ? fileName() : choose(true), true);
	}
}
