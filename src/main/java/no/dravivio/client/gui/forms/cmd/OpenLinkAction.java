package no.dravivio.client.gui.forms.cmd;

import no.dravivio.client.gui.IOpenLinks;
import no.dravivio.client.gui.addressing.Address;

/**
 * Opens the link in the window (see {@link AbstractOpenLinkAction}).
 */
public class OpenLinkAction extends AbstractOpenLinkAction {

	private static final long serialVersionUID = 1L;

	/** Creates the action "OpenLink". */
	public OpenLinkAction() {
		super("OpenLink", "Open Link", "Opens the link in the window.");
	}

	protected void open(IOpenLinks window, Address address) {
		window.openLink(address);
	}
}
