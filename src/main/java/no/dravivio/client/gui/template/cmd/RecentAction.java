package no.dravivio.client.gui.template.cmd;

import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;

/**
 * Open the file last used.
 */
public class RecentAction extends FileAction {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates the action "Recent".
	 */
	public RecentAction() {
		super("Recent", "Recent", "Recent.gif", "Open the file last used", "", 'R');
	}

	/**
	 * Open the file last used.
	 */
	public AxxResult execute(AxxParam param) {
		return run(recent, false);
	}
}
