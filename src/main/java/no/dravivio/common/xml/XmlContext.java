package no.dravivio.common.xml;

import java.util.HashMap;
import java.util.Map;

/**
 * Values shared by the tag handlers while one document is parsed.
 */
public class XmlContext
{
	private Map<String, Object> values = new HashMap<String, Object>();

	/** Sets a value; null removes it. */
	public void set(String key, Object value)
	{
		if (value == null)
			values.remove(key);
		else
			values.put(key, value);
	}

	/** The value, or null. */
	public Object get(String key)
	{
		return values.get(key);
	}
}
