package no.dravivio.client.appl.equsermgt;

import no.dravivio.client.appl.equsermgt.cmd.EqPasswordAction;
import no.dravivio.client.gui.ApplicationContext;

/**
 * The context of the user commands on the current network element, without a window
 * (application id "EqUserManager"): EqPassword.
 */
public class EqUserManagerApplicationContext extends ApplicationContext {

	/**
	 * Creates the context "EqUserManager".
	 */
	public EqUserManagerApplicationContext() {
		super("EqUserManager", null);
	}

	/**
	 * Registers the NE user actions.
	 */
	public void initialize() {
		add(new EqPasswordAction());
	}
}
