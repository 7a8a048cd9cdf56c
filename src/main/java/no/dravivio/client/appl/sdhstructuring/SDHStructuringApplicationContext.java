package no.dravivio.client.appl.sdhstructuring;

import no.dravivio.client.appl.sdhstructuring.cmd.Open;
import no.dravivio.client.gui.ApplicationContext;

/**
 * The SDH structuring action (no window of its own): "SDHStructuring.Open(moid:'..')" opens the
 * structuring wizard on an object.
 */
public class SDHStructuringApplicationContext extends ApplicationContext {

	/**
	 * Creates the context "SDHStructuring".
	 */
	public SDHStructuringApplicationContext() {
		super("SDHStructuring", null);
	}

	/**
	 * Registers the action.
	 */
	public void initialize() {
		add(new Open());
	}
}
