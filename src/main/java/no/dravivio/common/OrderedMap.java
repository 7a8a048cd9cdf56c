package no.dravivio.common;

import java.util.LinkedHashMap;

/**
 * A map that keeps the order in which keys were put.
 */
public class OrderedMap<K, V> extends LinkedHashMap<K, V>
{
	private static final long serialVersionUID = 1L;
}
