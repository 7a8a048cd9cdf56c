package no.dravivio.common;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A set of plugins of one type, read from the file {@code ../res/config/<id>.xml}:
 * <pre>
 * &lt;plugins&gt;
 *   &lt;plugin id="Desktop" class="a.b.DesktopContext" .../&gt;
 * &lt;/plugins&gt;
 * </pre>
 * A plugin is made with its public no-arg constructor when first asked for; one that is an
 * {@link IEnvParam} is then given its whole entry (id, class and any other attributes or children).
 */
public class PluginContainer implements ICleanUp
{
	/** The folder of the container files. */
	public static final String CONFIG_DIR = "../res/config/";

	private static Logger log = Logger.getLogger(PluginContainer.class);

	private String id;
	private Class<?> type;
	private ClassLoader loader;
	private Map<String, Env> entries = new LinkedHashMap<String, Env>();
	private Map<String, Object> plugins = new LinkedHashMap<String, Object>();

	/**
	 * Opens a container and reads its file.
	 *
	 * @param id the container id
	 * @param typeName the class every plugin must be
	 * @param ownerName the opener, for messages
	 * @param loader the class loader, or null for the default
	 */
	public PluginContainer(String id, String typeName, String ownerName, ClassLoader loader)
	{
		this.id = id;
		this.loader = loader != null ? loader : PluginContainer.class.getClassLoader();
		try
		{
			type = Class.forName(typeName, false, this.loader);
		}
		catch (ClassNotFoundException e)
		{
			throw new no.dravivio.common.msg.EnvironmentException("Unknown plugin type " + typeName, e);
		}
		Env config = new Env(CONFIG_DIR + id + ".xml", false);
		List<Env> list = config.getList("plugin");
		if (list == null)
			log.warn("No plugins in container " + id + " opened by " + ownerName);
		else
		{
			for (Env e : list)
				entries.put(e.getString("id"), e);
		}
	}

	/** The container id. */
	public String getId()
	{
		return id;
	}

	/** The plugin with an id, or null when it is unknown or cannot be made. */
	public synchronized Object getPlugin(String pluginId)
	{
		Object p = plugins.get(pluginId);
		Env entry = entries.get(pluginId);
		if (p != null || entry == null)
			return p;
		try
		{
			Class<?> cls = Class.forName(entry.getString("class"), true, loader);
			if (!type.isAssignableFrom(cls))
			{
				log.error("Plugin " + pluginId + " in " + id + " is not a " + type.getName());
				return null;
			}
			p = cls.getDeclaredConstructor().newInstance();
			if (p instanceof IEnvParam)
				((IEnvParam) p).setParams(entry);
			plugins.put(pluginId, p);
		}
		catch (Exception e)
		{
			log.error("Unable to make plugin " + pluginId + " in " + id, e);
			p = null;
		}
		return p;
	}

	/** Every plugin that can be made, in file order. */
	public List<Object> getPlugins()
	{
		List<Object> list = new ArrayList<Object>();
		Iterator<String> i = new ArrayList<String>(entries.keySet()).iterator();
		while (i.hasNext())
		{
			Object p = getPlugin(i.next());
			if (p != null)
				list.add(p);
		}
		return list;
	}

	/** Drops the plugins made so far, cleaning up those that are {@link ICleanUp}. */
	public synchronized void cleanUp()
	{
		for (Object p : plugins.values())
		{
			if (p instanceof ICleanUp)
				((ICleanUp) p).cleanUp();
		}
		plugins.clear();
	}
}
