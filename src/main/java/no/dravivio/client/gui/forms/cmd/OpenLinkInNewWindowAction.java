package no.dravivio.client.gui.forms.cmd;

import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.client.gui.IOpenLinks;
import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.gui.addressing.Address;

/**
 * Opens the link in a new browser window. The link is the address the context holds under <code>OPENLINK_ADDRESS</code>; the
 * window (or its parent) must open links ({@link IOpenLinks}).
 */
public class OpenLinkInNewWindowAction extends AxxAction {

	private static final long serialVersionUID = 1L;

	/** Creates the action "OpenLinkInNewWindow". */
	public OpenLinkInNewWindowAction() {
		super("OpenLinkInNewWindow", "Open Link in New Window", null, "Opens the link in a new browser window.", null, '\0');
	}

	/** Opens the link in a new browser window. */
	public AxxResult execute(AxxParam param) {
		Address address = (Address) appContext.get("OPENLINK_ADDRESS");
		DesktopWindow dw = appContext.getDesktopWindow();
		while (dw != null && !(dw instanceof IOpenLinks)) {
			dw = dw.getDesktopParent();
		}
		if (address != null && dw != null) {
			((IOpenLinks) dw).openLinkInNewWindow(address);
		}
		return OK;
	}
}
