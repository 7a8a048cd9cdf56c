package no.dravivio.client.gui.template.cmd;

import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.gui.template.CommonWindow;

/**
 * Stops what the window is loading.
 */
public class StopAction extends TemplateAction {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates the action "Stop".
	 */
	public StopAction() {
		super("Stop", "Stop", "Stop.gif", "Stop loading", "ESCAPE", 'S');
	}

	/**
	 * Stops the window's load.
	 */
	public AxxResult execute(AxxParam param) {
		CommonWindow w = (CommonWindow) target(CommonWindow.class);
		if (w == null) {
			return AxxResult.error("Nothing to stop");
		}
		w.stop();
		return OK;
	}
}
