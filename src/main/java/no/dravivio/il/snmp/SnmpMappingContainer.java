package no.dravivio.il.snmp;

import no.dravivio.common.config.ConfigContainerImpl;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * An "snmp" container:
 * {@code <mapping class="C" context="X"><att name="A" oid="1.3..." context="Y"/></mapping>},
 * one SnmpBeanMapping per element, keyed by context + class.
 */
public class SnmpMappingContainer extends ConfigContainerImpl
{
	/** Reads a mapping element. */
	protected void readItem(Element e)
	{
		SnmpBeanMapping m = new SnmpBeanMapping(e.getAttribute("class"), e.getAttribute("context"));
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
		{
			if (n instanceof Element)
			{
				Element a = (Element) n;
				m.getAttEntries().add(new MappingEntry(a.getAttribute("context"), a.getAttribute("name"),
					a.getAttribute("oid")));
			}
		}
		put(m.getContext() + m.getBeanClassname(), m);
	}
}
