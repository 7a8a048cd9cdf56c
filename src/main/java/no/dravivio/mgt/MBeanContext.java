package no.dravivio.mgt;

import no.dravivio.common.Env;
import no.dravivio.common.as.ServiceLocator;

/**
 * What a managed object implementation reaches through its context: the management server.
 */
public class MBeanContext {

	/**
	 * @return the management server named by Env "resources.ManagementServer" (default "ManagementServer")
	 */
	public ManagementServer getManagementServer() {
		String name = Env.getInstance().getString("resources.ManagementServer", "ManagementServer");
		return (ManagementServer) ServiceLocator.getInstance().lookup(name, true);
	}
}
