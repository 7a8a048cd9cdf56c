package no.dravivio.client.util;

import java.util.ArrayList;
import java.util.Map;

import no.dravivio.mgt.AttributeList;

import org.apache.commons.collections.Predicate;

/**
 * Conversions between maps, lists and attribute lists.
 */
public class ConvUtil
{
	private ConvUtil()
	{
	}

	/**
	 * @param map name to value
	 * @return the entries as an AttributeList, in map order
	 */
	public static AttributeList toAttributeList(Map<?, ?> map)
	{
		return toAttributeList(map, null);
	}

	/**
	 * @param map name to value
	 * @param predicate decides (on each value) which entries are taken, or null for all
	 * @return the chosen entries as an AttributeList, in map order
	 */
	public static AttributeList toAttributeList(Map<?, ?> map, Predicate predicate)
	{
		AttributeList list = new AttributeList();
		for (Map.Entry<?, ?> e : map.entrySet())
		{
			if (predicate == null || predicate.evaluate(e.getValue()))
			{
				list.add(String.valueOf(e.getKey()), e.getValue());
			}
		}
		return list;
	}

	/**
	 * @param map a map
	 * @return its keys as text, in map order
	 */
	public static String[] toStringArray(Map<?, ?> map)
	{
		String[] res = new String[map.size()];
		int i = 0;
		for (Object k : map.keySet())
		{
			res[i++] = String.valueOf(k);
		}
		return res;
	}

	/**
	 * @param map a map (e.g. a Filter)
	 * @return its keys, in map order
	 */
	public static <K> ArrayList<K> toArrayList(Map<K, ?> map)
	{
		return new ArrayList<K>(map.keySet());
	}
}
