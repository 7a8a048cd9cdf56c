package no.dravivio.client.startup;

import no.dravivio.common.Env;
import no.dravivio.common.as.ServiceLocator;
import no.dravivio.common.as.ServiceProperties;
import no.dravivio.mgt.security.AxxLaunchException;

/**
 * The start of the launcher profile: the same logon as the desktop, then the client program is
 * started for the network element the logon touched (Env "touch/node") by the service
 * "AppLauncher".
 */
public class LauncherStartup extends AXXClientStartup {

	/**
	 * Creates the start.
	 */
	public LauncherStartup(ServiceProperties props) {
		super(props);
	}

	/**
	 * Starts the client program for the touched network element.
	 */
	public void runCraft(ServiceProperties props) throws AxxLaunchException {
		Finger.Node node = (Finger.Node) Env.getInstance().getObject("touch/node");
		if (node == null) {
			throw new AxxLaunchException("No network element was reached");
		}
		AppLauncher launcher = (AppLauncher) ServiceLocator.getInstance().lookup("AppLauncher", true);
		launcher.launch(node);
	}
}
