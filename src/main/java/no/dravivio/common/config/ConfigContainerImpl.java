package no.dravivio.common.config;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import no.dravivio.common.Logger;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A configuration container read from an XML source:
 * {@code <container includes="ID1 ID2"> <item key="k" value="v"/> ... </container>}.
 * Subclasses read their own item elements by overriding {@link #readItem(Element)}.
 */
public class ConfigContainerImpl implements ConfigContainer
{
	private ContId id;
	private ConfigSource source;
	private ConfigTypeManager typeManager;
	private final Map<String, Object> items = new LinkedHashMap<String, Object>();
	private final List<String> includeIds = new ArrayList<String>();
	private boolean initialized;

	/** An empty container; the type manager sets it up. */
	public ConfigContainerImpl()
	{
	}

	void setup(ConfigTypeManager typeManager, ContId id, ConfigSource source)
	{
		this.typeManager = typeManager;
		this.id = id;
		this.source = source;
	}

	/** Reads the source once. */
	public synchronized void init()
	{
		if (initialized)
		{
			return;
		}
		initialized = true;
		try
		{
			InputStream in = source.open();
			Element root;
			try
			{
				root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
			}
			finally
			{
				in.close();
			}
			String inc = root.getAttribute("includes").trim();
			if (inc.length() > 0)
			{
				for (String s : inc.split("\\s+"))
				{
					includeIds.add(s);
				}
			}
			for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling())
			{
				if (n instanceof Element)
				{
					readItem((Element) n);
				}
			}
		}
		catch (Exception e)
		{
			Logger.getLogger().error("Could not read configuration " + source, e);
		}
	}

	/**
	 * Reads one item element: here {@code <item key="k" value="v"/>} gives the text v under k.
	 *
	 * @param e the element
	 */
	protected void readItem(Element e)
	{
		put(e.getAttribute("key"), e.getAttribute("value"));
	}

	/**
	 * Adds an item of this container.
	 *
	 * @param key item key
	 * @param item the item
	 */
	protected void put(String key, Object item)
	{
		items.put(key, item);
	}

	/** {@inheritDoc} */
	public ContId getId()
	{
		return id;
	}

	/** @return where the container is read from */
	public ConfigSource getSource()
	{
		return source;
	}

	/**
	 * @param key item key
	 * @param def returned when this container itself has no such item
	 * @return the item of this container only (included containers are not asked)
	 */
	public Object get(String key, Object def)
	{
		init();
		Object o = items.get(key);
		return o == null ? def : o;
	}

	/** @return the keys of this container's own items */
	public Set<String> getKeys()
	{
		init();
		return items.keySet();
	}

	/** {@inheritDoc} */
	public Object get(String key)
	{
		ConfigContainerImpl c = getContainerFor(key);
		return c == null ? null : c.items.get(key);
	}

	/** {@inheritDoc} */
	public ConfigContainerImpl getContainerFor(String key)
	{
		init();
		if (items.containsKey(key))
		{
			return this;
		}
		for (Iterator<ConfigContainer> i = included(); i.hasNext();)
		{
			ConfigContainerImpl c = i.next().getContainerFor(key);
			if (c != null)
			{
				return c;
			}
		}
		return null;
	}

	/** {@inheritDoc} */
	public Iterator<ConfigContainer> included()
	{
		init();
		List<ConfigContainer> l = new ArrayList<ConfigContainer>();
		for (String s : includeIds)
		{
			ConfigContainer c = typeManager.getContainer(s, true);
			if (c != null)
			{
				l.add(c);
			}
		}
		return l.iterator();
	}

	/** {@inheritDoc} */
	public Iterator<ConfigContainer> including()
	{
		List<ConfigContainer> l = new ArrayList<ConfigContainer>();
		for (Iterator<ConfigContainer> i = typeManager.containers(); i.hasNext();)
		{
			ConfigContainer c = i.next();
			if (c instanceof ConfigContainerImpl)
			{
				ConfigContainerImpl ci = (ConfigContainerImpl) c;
				ci.init();
				if (ci.includeIds.contains(id.getIds()))
				{
					l.add(c);
				}
			}
		}
		return l.iterator();
	}

	/** {@inheritDoc} */
	public Iterator iterator()
	{
		Map<String, Object> all = new LinkedHashMap<String, Object>();
		collect(all);
		return all.values().iterator();
	}

	private void collect(Map<String, Object> all)
	{
		init();
		for (Map.Entry<String, Object> e : items.entrySet())
		{
			if (!all.containsKey(e.getKey()))
			{
				all.put(e.getKey(), e.getValue());
			}
		}
		for (Iterator<ConfigContainer> i = included(); i.hasNext();)
		{
			ConfigContainer c = i.next();
			if (c instanceof ConfigContainerImpl)
			{
				((ConfigContainerImpl) c).collect(all);
			}
		}
	}

	/** @return the id text */
	public String toString()
	{
		return id.getIds();
	}
}
