package no.dravivio.il.xmlrpc.strategy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import no.dravivio.common.config.ConfigContainerImpl;

import org.w3c.dom.Element;

/**
 * The "xmlrpc" container of an equipment type: its class mappings,
 * {@code <class id="155" bean="no.dravivio...."/>}, keyed by class id.
 */
public class XmlRpcMappingTable extends ConfigContainerImpl
{
	/** Reads a {@code <class id bean/>} element. */
	protected void readItem(Element e)
	{
		put(e.getAttribute("id"), new XmlRpcBeanMapping(e.getAttribute("id"), e.getAttribute("bean")));
	}

	/**
	 * @param classId class id on the element
	 * @return its MBean class, or null if the id is not mapped
	 */
	public String getClassName(String classId)
	{
		Object m = get(classId);
		return m == null ? null : ((XmlRpcBeanMapping) m).getBeanClassname();
	}

	/** @return all mappings */
	public Collection<XmlRpcBeanMapping> values()
	{
		Collection<XmlRpcBeanMapping> l = new ArrayList<XmlRpcBeanMapping>();
		for (Iterator i = iterator(); i.hasNext();)
		{
			l.add((XmlRpcBeanMapping) i.next());
		}
		return l;
	}
}
