package no.dravivio.client.gui.template.cmd;

import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;

/**
 * Closes the window (as the close button does).
 */
public class CloseAction extends TemplateAction {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates the action "Close".
	 */
	public CloseAction() {
		super("Close", "Close", "Close.gif", "Close the window", "ctrl W", 'C');
	}

	/**
	 * Closes the window.
	 */
	public AxxResult execute(AxxParam param) {
		if (appContext.getDesktopWindow() == null) {
			return AxxResult.error("No window");
		}
		appContext.getDesktopWindow().windowClosing();
		return OK;
	}
}
