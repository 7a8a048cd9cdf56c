package no.dravivio.common;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Context providers by id. A key "id.rest" is answered by the provider with that id for "rest"
 * (e.g. "env.EQUIPMENT.MOID" asks the "env" provider for "EQUIPMENT.MOID").
 */
public class ContextStore implements IContextProvider
{
	private Map<String, IContextProvider> contexts = new LinkedHashMap<String, IContextProvider>();

	/** Adds or replaces a provider. */
	public synchronized void addContext(String id, IContextProvider provider)
	{
		contexts.put(id, provider);
	}

	/** Removes a provider. */
	public synchronized void removeContext(String id)
	{
		contexts.remove(id);
	}

	/** The provider with an id, or null. */
	public synchronized IContextProvider getContextProvider(String id)
	{
		return contexts.get(id);
	}

	/** The value for "id.key", or null when the provider or the value is unknown. */
	public String getContext(String key)
	{
		if (key == null)
			return null;
		int dot = key.indexOf('.');
		if (dot < 0)
			return null;
		IContextProvider p = getContextProvider(key.substring(0, dot));
		return p == null ? null : p.getContext(key.substring(dot + 1));
	}
}
