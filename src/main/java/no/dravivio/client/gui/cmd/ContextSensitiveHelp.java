package no.dravivio.client.gui.cmd;

import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.gui.help.HelpManager;

/**
 * Opens the help of what the application shows now (its context sensitive help reference).
 */
public class ContextSensitiveHelp extends AxxAction {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates the action.
	 */
	public ContextSensitiveHelp() {
		super("ContextSensitiveHelp", "Help", "Help.gif", "Help on this page", "F1", 'H');
	}

	/**
	 * Opens the help.
	 */
	public AxxResult execute(AxxParam param) {
		HelpManager.create();
		return HelpManager.getInstance().showHelp(appContext.getContextSensitiveHelp());
	}
}
