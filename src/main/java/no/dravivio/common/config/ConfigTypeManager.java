package no.dravivio.common.config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import no.dravivio.common.Logger;

/**
 * The containers of one configuration type: one container per XML file in the type's folder
 * (container id = file name without ".xml").
 */
public class ConfigTypeManager
{
	private final String type;
	private final Map<String, ConfigContainerImpl> containers = new LinkedHashMap<String, ConfigContainerImpl>();

	/**
	 * @param type configuration type
	 * @param dir the folder of the type's files
	 * @param containerClass the container class (a ConfigContainerImpl)
	 */
	public ConfigTypeManager(String type, File dir, Class containerClass)
	{
		this.type = type;
		File[] files = dir.listFiles();
		if (files == null)
		{
			return;
		}
		Arrays.sort(files);
		for (File f : files)
		{
			String name = f.getName();
			if (!name.endsWith(".xml"))
			{
				continue;
			}
			String id = name.substring(0, name.length() - 4);
			try
			{
				ConfigContainerImpl c = (ConfigContainerImpl) containerClass.getDeclaredConstructor().newInstance();
				c.setup(this, new ContId(id), new FileConfigSource(new SourceId(id), f));
				containers.put(id, c);
			}
			catch (Exception e)
			{
				Logger.getLogger().error("Could not create container " + type + "/" + id, e);
			}
		}
	}

	/** @return all containers of the type */
	public Iterator<ConfigContainer> containers()
	{
		List<ConfigContainer> l = new ArrayList<ConfigContainer>(containers.values());
		return l.iterator();
	}

	/** @return the ids (SourceId) of the sources of all containers */
	public Set getSourceIds()
	{
		Set<SourceId> ids = new LinkedHashSet<SourceId>();
		for (ConfigContainerImpl c : containers.values())
		{
			ids.add(c.getSource().getId());
		}
		return ids;
	}

	/**
	 * @param id container id
	 * @return the container (not yet read), or null
	 */
	public ConfigContainer getContainer(String id)
	{
		return getContainer(id, false);
	}

	/**
	 * @param id container id
	 * @param init true to read its source first
	 * @return the container, or null
	 */
	public ConfigContainer getContainer(String id, boolean init)
	{
		ConfigContainerImpl c = id == null ? null : containers.get(id);
		if (c != null && init)
		{
			c.init();
		}
		return c;
	}
}
