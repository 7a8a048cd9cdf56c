package no.dravivio.client.startup;

import no.dravivio.client.gui.IStartup;
import no.dravivio.common.Env;
import no.dravivio.common.Logger;
import no.dravivio.common.as.ServiceLocator;

/**
 * The start class of the default desktop id: it starts the service "DesktopService" (logon,
 * licence, desktop) unless the service start already did or the profile has none (the launcher).
 */
public class AXXTMN implements IStartup {

	private static Logger log = Logger.getLogger(AXXTMN.class);

	/**
	 * Starts the desktop service.
	 */
	public void startup(Env config) {
		DesktopService ds = (DesktopService) ServiceLocator.getInstance().lookup("DesktopService", false);
		if (ds == null) {
			log.info("No desktop service in this profile");
			return;
		}
		if (ds.isRunning() || ds.getLoginContext() != null) {
			log.info("Desktop service already started");
			return;
		}
		ds.startup();
	}
}
