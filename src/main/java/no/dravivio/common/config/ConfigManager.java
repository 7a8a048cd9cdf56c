package no.dravivio.common.config;

import java.util.Properties;

import no.dravivio.common.as.ServiceLocator;

/**
 * The configuration store: a type manager per configuration type ("mbeans", "constraints", ...).
 */
public interface ConfigManager
{
	/** Finds the configuration store bound in the service locator. */
	class Default
	{
		/** @return the service bound as "ConfigManager" */
		public static ConfigManager lookup()
		{
			return (ConfigManager) ServiceLocator.getInstance().lookup("ConfigManager", true);
		}
	}

	/**
	 * @param props settings (may be null)
	 */
	void init(Properties props);

	/** Reads the list of types. */
	void startup();

	/**
	 * @param type configuration type
	 * @return its type manager, or null if the type is not configured
	 */
	ConfigTypeManager getTypeManager(String type);

	/**
	 * @param type configuration type
	 * @param id container id
	 * @param init true to read the container's source first
	 * @return the container, or null
	 */
	ConfigContainer getContainer(String type, String id, boolean init);
}
