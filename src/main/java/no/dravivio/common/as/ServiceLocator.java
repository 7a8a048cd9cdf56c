package no.dravivio.common.as;

import java.util.LinkedHashMap;
import java.util.Map;

import no.dravivio.common.msg.EnvironmentException;

/**
 * Finds services by name.
 */
public class ServiceLocator
{
	private static ServiceLocator instance = new ServiceLocator();

	private Map<String, Object> services = new LinkedHashMap<String, Object>();

	private ServiceLocator()
	{
	}

	/** The single instance. */
	public static ServiceLocator getInstance()
	{
		return instance;
	}

	/** Registers a service under a name, replacing any earlier one. */
	public synchronized void bind(String name, Object service)
	{
		services.put(name, service);
	}

	/**
	 * The service with a name.
	 *
	 * @param name the name
	 * @param required true to throw an EnvironmentException when there is none
	 * @return the service, or null when not required and not found
	 */
	public synchronized Object lookup(String name, boolean required)
	{
		Object s = services.get(name);
		if (s == null && required)
			throw new EnvironmentException("Service not found: " + name);
		return s;
	}
}
