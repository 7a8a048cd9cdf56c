package no.dravivio.common;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A hash map that can also find the key of a value.
 */
public class HashMapper<K, V> extends HashMap<K, V>
{
	private static final long serialVersionUID = 1L;

	/** The first key whose value equals the given one, or null. */
	public K getKey(Object value)
	{
		Iterator<Map.Entry<K, V>> i = entrySet().iterator();
		while (i.hasNext())
		{
			Map.Entry<K, V> e = i.next();
			if (value == null ? e.getValue() == null : value.equals(e.getValue()))
				return e.getKey();
		}
		return null;
	}
}
