package no.dravivio.client.gui.forms.cmd;

import no.dravivio.client.gui.IOpenLinks;
import no.dravivio.client.gui.addressing.Address;

/**
 * Opens the link in a new browser window (see {@link AbstractOpenLinkAction}).
 */
public class OpenLinkInNewWindowAction extends AbstractOpenLinkAction {

	private static final long serialVersionUID = 1L;

	/** Creates the action "OpenLinkInNewWindow". */
	public OpenLinkInNewWindowAction() {
		super("OpenLinkInNewWindow", "Open Link in New Window", "Opens the link in a new browser window.");
	}

	protected void open(IOpenLinks window, Address address) {
		window.openLinkInNewWindow(address);
	}
}
