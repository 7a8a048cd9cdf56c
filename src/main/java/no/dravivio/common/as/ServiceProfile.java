package no.dravivio.common.as;

import java.util.Properties;

/**
 * A named set of services and their shared properties, read from a services file. A property
 * missing from the profile is looked up in the command-line properties.
 */
public class ServiceProfile
{
	private String name;
	private Properties properties;
	private ApplicationProfile applicationProfile;

	/**
	 * @param name the profile name (also the name of the logon configuration entry)
	 * @param applicationProfile the running program
	 */
	public ServiceProfile(String name, ApplicationProfile applicationProfile)
	{
		this.name = name;
		this.applicationProfile = applicationProfile;
		properties = new Properties(applicationProfile.getCommandLineProperties());
	}

	/** The profile name. */
	public String getName()
	{
		return name;
	}

	/** The running program. */
	public ApplicationProfile getApplicationProfile()
	{
		return applicationProfile;
	}

	/** The properties of the profile (with the command line behind them). */
	public Properties getProperties()
	{
		return properties;
	}

	/** A property, or null. */
	public String getProperty(String key)
	{
		return properties.getProperty(key);
	}

	/** A property, or the default. */
	public String getProperty(String key, String def)
	{
		return properties.getProperty(key, def);
	}
}
