package no.dravivio.client.gui.template.cmd;

import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;

/**
 * Open a file.
 */
public class OpenAction extends FileAction {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates the action "Open".
	 */
	public OpenAction() {
		super("Open", "Open...", "Open.gif", "Open a file", "ctrl O", 'O');
	}

	/**
	 * Open a file.
	 */
	public AxxResult execute(AxxParam param) {
		return run(choose(false), false);
	}
}
