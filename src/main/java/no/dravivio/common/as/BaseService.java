package no.dravivio.common.as;

import java.util.Properties;

/**
 * A service started by the {@link ServiceStarter} and found by name through the
 * {@link ServiceLocator}.
 */
public interface BaseService
{
	/**
	 * Gives the service its name and properties before it starts.
	 *
	 * @param name the service name
	 * @param props the properties (a {@link ServiceProperties} when read from a services file)
	 */
	void init(String name, Properties props);

	/** Starts the service. */
	void startup();

	/** Stops the service. */
	void shutdown();

	/** The service name. */
	String getName();
}
