package no.dravivio.il.snmp;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The SNMP mapping of one MBean class: an entry per attribute.
 */
public class SnmpBeanMapping
{
	private final String beanClassname;
	private final String context;
	private final Collection<MappingEntry> attEntries = new ArrayList<MappingEntry>();

	/**
	 * @param beanClassname MBean class
	 * @param context context name ("" for none)
	 */
	public SnmpBeanMapping(String beanClassname, String context)
	{
		this.beanClassname = beanClassname;
		this.context = context;
	}

	/** @return the MBean class */
	public String getBeanClassname()
	{
		return beanClassname;
	}

	/** @return the context */
	public String getContext()
	{
		return context;
	}

	/** @return the attribute entries (MappingEntry) */
	public Collection getAttEntries()
	{
		return attEntries;
	}
}
