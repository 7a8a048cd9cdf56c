package no.dravivio.common.as;

import java.util.Iterator;
import java.util.Properties;

import no.dravivio.common.Env;

/**
 * Holds what the running program was started with: its command-line properties and the
 * service profile in use.
 */
public class ApplicationRunner
{
	private static Properties commandLine = new Properties();
	private static ApplicationProfile applicationProfile = new ApplicationProfile(commandLine);
	private static ServiceProfile currentProfile;

	private ApplicationRunner()
	{
	}

	/**
	 * Takes the command-line arguments: "-key value" gives key=value, a "-key" with no value
	 * gives key=true.
	 */
	public static void setCommandLine(String[] args)
	{
		Env env = new Env(args);
		Iterator<String> keys = env.keyIterator();
		while (keys.hasNext())
		{
			String key = keys.next();
			commandLine.setProperty(key, env.getString(key));
		}
	}

	/** The command-line properties (never null). */
	public static Properties getCommandLineProperties()
	{
		return commandLine;
	}

	/** Removes a command-line property (e.g. a password after a failed logon). */
	public static void removeProperties(String key)
	{
		commandLine.remove(key);
	}

	/** The running program. */
	public static ApplicationProfile getApplicationProfile()
	{
		return applicationProfile;
	}

	/** The service profile in use, or null before the services are started. */
	public static ServiceProfile getCurrentProfile()
	{
		return currentProfile;
	}

	/** Sets the service profile in use. */
	static void setCurrentProfile(ServiceProfile profile)
	{
		currentProfile = profile;
	}
}
