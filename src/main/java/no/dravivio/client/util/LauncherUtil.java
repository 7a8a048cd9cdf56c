package no.dravivio.client.util;

import java.io.IOException;

import no.dravivio.client.gui.ApplicationContext;
import no.dravivio.common.Logger;
import no.dravivio.common.as.ApplicationRunner;

/**
 * Restarts the launcher that started this client. The launcher command comes from the command
 * line property "launcher", with '*' standing for spaces.
 */
public class LauncherUtil
{
	private static final Logger log = Logger.getLogger(LauncherUtil.class);

	private LauncherUtil()
	{
	}

	/**
	 * @return the launcher command, or null when the client was not started by a launcher
	 */
	public static String getLauncher()
	{
		String launcher = ApplicationRunner.getCommandLineProperties().getProperty("launcher");
		return launcher == null || launcher.trim().length() == 0 ? null : launcher.replace('*', ' ').trim();
	}

	/**
	 * Starts the launcher.
	 * @param appContext the application asking (used for error messages), may be null
	 * @return true if the launcher process was started
	 */
	public static boolean startLauncher(ApplicationContext appContext)
	{
		String launcher = getLauncher();
		if (launcher == null)
		{
			return false;
		}
		try
		{
			new ProcessBuilder(launcher.split("\\s+")).start();
			return true;
		}
		catch (IOException e)
		{
			log.error("Unable to start launcher " + launcher, e);
			return false;
		}
	}
}
