package no.dravivio.common;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps the plugin containers of the program, each read from its configuration file
 * (see {@link PluginContainer}).
 */
public class PluginManager implements ICleanUp
{
	private static PluginManager instance;

	private Map<String, PluginContainer> containers = new LinkedHashMap<String, PluginContainer>();

	private PluginManager()
	{
	}

	/** Creates the single instance (once). */
	public static void create()
	{
		if (instance == null)
			instance = new PluginManager();
	}

	/** The single instance, or null before {@link #create()}. */
	public static PluginManager getInstance()
	{
		return instance;
	}

	/**
	 * The container with an id, opened on first use.
	 *
	 * @param id the container id, also the name of its file
	 * @param typeName the class or interface every plugin must be
	 * @param ownerName the class that opens the container (for messages)
	 * @param loader the class loader for the plugin classes, or null for the default
	 * @return the container
	 */
	public synchronized PluginContainer getPluginContainer(String id, String typeName, String ownerName,
		ClassLoader loader)
	{
		PluginContainer c = containers.get(id);
		if (c == null)
		{
			c = new PluginContainer(id, typeName, ownerName, loader);
			containers.put(id, c);
		}
		return c;
	}

	/** The container with an id, opened with no type check if not yet open. */
	public PluginContainer getPluginContainer(String id)
	{
		return getPluginContainer(id, Object.class.getName(), null, null);
	}

	/** Closes every container. */
	public synchronized void cleanUp()
	{
		Iterator<PluginContainer> i = containers.values().iterator();
		while (i.hasNext())
			i.next().cleanUp();
		containers.clear();
	}
}
