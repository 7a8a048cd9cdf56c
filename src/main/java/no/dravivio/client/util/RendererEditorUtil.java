package no.dravivio.client.util;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import no.dravivio.client.gui.Client;
import no.dravivio.common.Env;
import no.dravivio.common.Logger;

/**
 * Reads which renderer or editor class shows which value type. The mapping "name" is read from
 * the file Client.configRoot + name + ".xml", whose "mapping" entries each have a "type" (the
 * value class name), a "class" (the renderer or editor) and an optional "config" passed to it.
 */
public class RendererEditorUtil
{
	private static final Logger log = Logger.getLogger(RendererEditorUtil.class);

	/**
	 * One mapping entry.
	 */
	public static class Item
	{
		/** The renderer or editor class. */
		public final Class<?> cls;
		/** Its configuration (never null). */
		public final Env env;

		/**
		 * @param cls the renderer or editor class
		 * @param env its configuration
		 */
		public Item(Class<?> cls, Env env)
		{
			this.cls = cls;
			this.env = env;
		}
	}

	private RendererEditorUtil()
	{
	}

	/**
	 * @param name mapping name (e.g. "renderers" or "editors")
	 * @param iface the interface each class must implement; other classes are left out
	 * @param required true to log an error when the file is missing
	 * @return value class name to Item
	 */
	public static Map<String, Item> getMapping(String name, Class<?> iface, boolean required)
	{
		Map<String, Item> map = new HashMap<String, Item>();
		String path = Client.configRoot + name + ".xml";
		if (!new File(path).exists())
		{
			if (required)
			{
				log.error("Mapping file " + path + " not found");
			}
			return map;
		}
		Env file = new Env(path, false);
		List<Env> entries = file.getList("mapping");
		if (entries == null)
		{
			return map;
		}
		for (Env e : entries)
		{
			String type = e.getString("type");
			String clsName = e.getString("class");
			if (type == null || clsName == null)
			{
				continue;
			}
			try
			{
				Class<?> cls = Class.forName(clsName);
				if (!iface.isAssignableFrom(cls))
				{
					log.warn(clsName + " in " + path + " is not a " + iface.getName());
					continue;
				}
				Env config = e.getEnv("config");
				map.put(type, new Item(cls, config == null ? new Env() : config));
			}
			catch (ClassNotFoundException ex)
			{
				log.warn("Class " + clsName + " in " + path + " not found");
			}
		}
		return map;
	}
}
