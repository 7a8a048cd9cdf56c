package no.dravivio.il.cyberons;

import java.util.HashMap;
import java.util.Map;

/**
 * The MIB names of each equipment type, filled from the "snmpsig" configuration.
 */
public class MIBContainer
{
	private static final MIBContainer instance = new MIBContainer();

	private final Map<String, Map<String, DictionaryEntry>> dictionaries =
		new HashMap<String, Map<String, DictionaryEntry>>();

	/** @return the container */
	public static MIBContainer getInstance()
	{
		return instance;
	}

	/**
	 * Adds a name for an OID of an equipment type.
	 *
	 * @param eq equipment type
	 * @param entry the name
	 */
	public synchronized void add(String eq, DictionaryEntry entry)
	{
		Map<String, DictionaryEntry> d = dictionaries.get(eq);
		if (d == null)
		{
			d = new HashMap<String, DictionaryEntry>();
			dictionaries.put(eq, d);
		}
		d.put(entry.getOID(), entry);
	}

	/**
	 * @param eq equipment type
	 * @param oid dotted OID
	 * @return the entry of the longest known OID that is the OID or a prefix of it; null if none
	 */
	public synchronized DictionaryEntry lookupOID(String eq, String oid)
	{
		Map<String, DictionaryEntry> d = dictionaries.get(eq);
		if (d == null)
		{
			return null;
		}
		String s = oid;
		while (s.length() > 0)
		{
			DictionaryEntry e = d.get(s);
			if (e != null)
			{
				return e;
			}
			int i = s.lastIndexOf('.');
			s = i < 0 ? "" : s.substring(0, i);
		}
		return null;
	}
}
