package no.dravivio.mgt.deploy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import no.dravivio.common.Env;

/**
 * In-memory component list, filled from the file {@value #FILE} (elements "component" with the
 * attributes kind, group, level, id and name) and by {@link #addComponentName}.
 */
public class ComponentListImpl implements ComponentList
{
	private static final ComponentListImpl instance = new ComponentListImpl();

	private final Map<String, Set<String>> names = new HashMap<String, Set<String>>();

	/** The file of the components known from the start. */
	public static final String FILE = "../res/config/ComponentList.xml";

	private ComponentListImpl()
	{
		Env file = new Env();
		ArrayList<Env> list = file.load(FILE) == Env.LOAD_OK ? file.getList("component") : null;
		for (int i = 0; list != null && i < list.size(); i++)
		{
			Env c = list.get(i);
			String k = key(c.getString("kind"), c.getString("group"), Integer.parseInt(c.getString("level")), c.getString("id"));
			if (!names.containsKey(k))
				names.put(k, new LinkedHashSet<String>());
			names.get(k).add(c.getString("name"));
		}
	}

	/** @return the component list */
	public static ComponentList getInstance()
	{
		return instance;
	}

	private static String key(String kind, String group, int level, String id)
	{
		return kind + "/" + group + "/" + level + "/" + id;
	}

	/** {@inheritDoc} */
	public synchronized Set<String> getComponentNames(String kind, String group, int level, String id)
	{
		Set<String> set = names.get(key(kind, group, level, id));
		return set == null ? new LinkedHashSet<String>() : new LinkedHashSet<String>(set);
	}

	/** {@inheritDoc} */
	public String[] setToArray(Set<String> set)
	{
		return set.toArray(new String[set.size()]);
	}
}
