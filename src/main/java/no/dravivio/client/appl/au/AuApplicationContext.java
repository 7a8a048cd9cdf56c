package no.dravivio.client.appl.au;

import no.dravivio.client.appl.au.cmd.ConnectPT;
import no.dravivio.client.appl.au.cmd.OpenTerminal;
import no.dravivio.client.gui.ApplicationContext;

/**
 * The actions on an access unit (no window): "Au.ConnectPT(type:..,path:'..',moid:'..')" and
 * "Au.OpenTerminal(moid:'..')".
 */
public class AuApplicationContext extends ApplicationContext {
	/**
	 * Creates the context "Au".
	 */
	public AuApplicationContext() {
		super("Au", null);
	}

	/**
	 * Registers the access unit actions.
	 */
	public void initialize() {
		add(new ConnectPT());
		add(new OpenTerminal());
	}
}
