package no.dravivio.common.as;

import java.util.Properties;

/**
 * The running program as the services see it: its command-line properties.
 */
public class ApplicationProfile
{
	private Properties commandLine;

	/** A profile with the given command-line properties. */
	public ApplicationProfile(Properties commandLine)
	{
		this.commandLine = commandLine;
	}

	/** The command-line properties ("-key value" gives key=value). */
	public Properties getCommandLineProperties()
	{
		return commandLine;
	}
}
