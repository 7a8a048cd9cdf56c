package no.dravivio.client.appl.usermgt;

import no.dravivio.client.appl.usermgt.cmd.DeleteUserAction;
import no.dravivio.client.gui.ApplicationContext;

/**
 * Application context of the user manager.
 */
public class UserManagerApplicationContext extends ApplicationContext {

	public UserManagerApplicationContext() {
		super("UserManager", UserManager.class);
	}

	/**
	 * Registers the user actions.
	 */
	public void initialize() {
		add(new DeleteUserAction());
	}
}
