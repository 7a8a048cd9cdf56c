package no.dravivio.client.gui.forms.cmd;

import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.client.gui.IOpenLinks;
import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.gui.addressing.Address;

/**
 * Opens a link: the address the context holds under <code>OPENLINK_ADDRESS</code>, handed to the
 * window (or its parent) that opens links ({@link IOpenLinks}). Subclasses say how it is opened.
 */
public abstract class AbstractOpenLinkAction extends AxxAction {

	private static final long serialVersionUID = 1L;

	/**
	 * @param name the action name
	 * @param text the menu text
	 * @param tooltip the tool tip
	 */
	protected AbstractOpenLinkAction(String name, String text, String tooltip) {
		super(name, text, null, tooltip, null, '\0');
	}

	/** Opens the link, if there is one and a window that opens links. */
	public AxxResult execute(AxxParam param) {
		Address address = (Address) appContext.get("OPENLINK_ADDRESS");
		DesktopWindow dw = appContext.getDesktopWindow();
		while (dw != null && !(dw instanceof IOpenLinks)) {
			dw = dw.getDesktopParent();
		}
		if (address != null && dw != null) {
			open((IOpenLinks) dw, address);
		}
		return OK;
	}

	/**
	 * Opens the address in the window that opens links.
	 * @param window that window
	 * @param address the link
	 */
	protected abstract void open(IOpenLinks window, Address address);
}
