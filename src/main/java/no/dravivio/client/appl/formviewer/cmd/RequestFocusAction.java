package no.dravivio.client.appl.formviewer.cmd;

import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;

/**
 * Command "RequestFocus": moves the keyboard focus to the form viewer.
 */
public class RequestFocusAction extends AxxAction {

	private static final long serialVersionUID = 1L;

	/** Creates the action "RequestFocus". */
	public RequestFocusAction() {
		super("RequestFocus", "Request Focus", null, "Moves the focus to the form", null, '\0');
	}

	/** Moves the focus to the window's content. */
	public AxxResult execute(AxxParam param) {
		DesktopWindow dw = appContext.getDesktopWindow();
		if (dw != null) {
			dw.requestFocus(dw.getContentPane());
		}
		return OK;
	}
}
