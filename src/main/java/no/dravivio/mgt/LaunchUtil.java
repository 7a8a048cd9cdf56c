package no.dravivio.mgt;

import no.dravivio.common.Logger;

/**
 * Hook points of the logon and launch sequence (2 after logon, 3 after the desktop started,
 * 4 and 6 on logout, 5 before logon, 7 when the version check is off). This build runs no
 * extra code at any of them; each is logged.
 */
public final class LaunchUtil {

	private static Logger log = Logger.getLogger(LaunchUtil.class);

	private LaunchUtil() {
	}

	/**
	 * Runs the code of a hook point.
	 * @param code the hook point
	 * @param source the object that reached it
	 */
	public static void executeCode(int code, Object source) {
		log.debug("Launch hook " + code + " reached by " + (source == null ? null : source.getClass().getName()));
	}
}
