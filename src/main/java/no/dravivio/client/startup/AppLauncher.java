package no.dravivio.client.startup;

import no.dravivio.mgt.security.AxxLaunchException;

/**
 * The service (name "AppLauncher") that starts the client program for a touched network element.
 */
public interface AppLauncher {

	/**
	 * Starts the program for the node.
	 */
	void launch(Finger.Node node) throws AxxLaunchException;
}
