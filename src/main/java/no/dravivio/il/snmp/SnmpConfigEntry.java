package no.dravivio.il.snmp;

import java.util.Iterator;
import java.util.Map;

import no.dravivio.common.config.ConfigContainerImpl;
import no.dravivio.il.cyberons.DictionaryEntry;
import no.dravivio.il.cyberons.MIBContainer;

import org.w3c.dom.Element;

/**
 * The "snmpsig" container of an equipment type: its MIB names,
 * {@code <mib oid="1.3.6..." name="sysName"/>}.
 */
public class SnmpConfigEntry extends ConfigContainerImpl
{
	/** Reads a {@code <mib oid name/>} element. */
	protected void readItem(Element e)
	{
		put(e.getAttribute("oid"), new DictionaryEntry(e.getAttribute("oid"), e.getAttribute("name")));
	}

	/**
	 * Puts the MIB names of this equipment type into the MIB container.
	 *
	 * @param parser MIB parser name (only "cyberons" is known)
	 */
	public void getMibs(String parser)
	{
		for (Iterator i = iterator(); i.hasNext();)
		{
			MIBContainer.getInstance().add(getId().getId(), (DictionaryEntry) i.next());
		}
	}
}
