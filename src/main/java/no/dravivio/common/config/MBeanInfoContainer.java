/*
 * Reads mbean elements into MBeanInfo items keyed by class name and records each class's "extends"
 * parent in a map. Parent links are looked up through the container that holds the class, so a
 * chain can cross into included containers. getAncestors follows those links upward. get and
 * iterator then build a new MBeanInfo that merges in inherited attributes and operations.
 */
package no.dravivio.common.config;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import no.dravivio.mgt.MBeanAttributeInfo;
import no.dravivio.mgt.MBeanInfo;
import no.dravivio.mgt.MBeanOperationInfo;
import no.dravivio.mgt.deploy.MBeanConfigContainer;
import no.dravivio.mgt.rule.BusinessRuleDefinition;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * An "mbeans" container: MBean descriptions keyed by class name,
 * {@code <mbean class="C" extends="B"><attribute name="A" type="int" constraint="x" hidden="false"
 * writable="true"/><operation name="op" returns="void"/></mbean>}.
 * {@link #get(String, Object)} gives a class as written; {@link #get(String)} and
 * {@link #iterator()} give it with the attributes and operations it inherits.
 */
public class MBeanInfoContainer extends ConfigContainerImpl implements MBeanConfigContainer
{
	/**
	 * Only classes with a non-empty extends attribute get an entry here, and only in the container
	 * whose file declared them.
	 */
	private final Map<String, String> parents = new LinkedHashMap<String, String>();

	/** Reads an mbean element. */
	protected void readItem(Element e)
	{
		String cls = e.getAttribute("class");
		List<MBeanAttributeInfo> atts = new ArrayList<MBeanAttributeInfo>();
		List<MBeanOperationInfo> ops = new ArrayList<MBeanOperationInfo>();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
		{
			if (!(n instanceof Element))
			{
				continue;
			}
			Element c = (Element) n;
			if ("attribute".equals(c.getTagName()))
			{
				// Writable unless the attribute reads exactly "false"; hidden (below) only when it
				// reads exactly "true".
				MBeanAttributeInfo a = new MBeanAttributeInfo(c.getAttribute("name"), c.getAttribute("type"),
					MBeanAttributeInfo.SIMPLE, !"false".equals(c.getAttribute("writable")));
				if (c.getAttribute("constraint").length() > 0)
				{
					a.setConstraintId(c.getAttribute("constraint"));
				}
				a.setHidden("true".equals(c.getAttribute("hidden")));
				atts.add(a);
			}
			else if ("operation".equals(c.getTagName()))
			{
				ops.add(new MBeanOperationInfo(c.getAttribute("name"), c.getAttribute("returns")));
			}
		}
		if (e.getAttribute("extends").length() > 0)
		{
			parents.put(cls, e.getAttribute("extends"));
		}
		put(cls, new MBeanInfo(cls, atts.toArray(new MBeanAttributeInfo[atts.size()]),
			ops.toArray(new MBeanOperationInfo[ops.size()]), new BusinessRuleDefinition[0]));
	}

	private String parentOf(String cls)
	{
		// The parent map lives in the container that read the class, so the owner is found first;
		// an unknown class gives no parent.
		ConfigContainerImpl c = getContainerFor(cls);
		return c instanceof MBeanInfoContainer ? ((MBeanInfoContainer) c).parents.get(cls) : null;
	}

	/** {@inheritDoc} */
	public Set<String> getAncestors(String className)
	{
		Set<String> res = new LinkedHashSet<String>();
		// The loop body is empty: the work is done by res.add, which returns false on a repeat and
		// so stops a cycle. For A extends B and B extends A, starting at A gives {B, A}.
		for (String p = parentOf(className); p != null && res.add(p); p = parentOf(p))
		{
		}
		return res;
	}

	/** {@inheritDoc} */
	public Set<String> getDescendants(String className)
	{
		Set<String> res = new LinkedHashSet<String>();
		for (Iterator i = super.iterator(); i.hasNext();)
		{
			String cls = ((MBeanInfo) i.next()).getClassName();
			// Uses the unresolved items of this container and those it includes, and walks the
			// full chain for each class.
			if (getAncestors(cls).contains(className))
			{
				res.add(cls);
			}
		}
		return res;
	}

	/** @return the class with what it inherits, or null */
	public Object get(String key)
	{
		MBeanInfo info = (MBeanInfo) super.get(key);
		return info == null ? null : resolve(info);
	}

	/** @return the classes with what they inherit */
	public Iterator iterator()
	{
		List<Object> l = new ArrayList<Object>();
		for (Iterator i = super.iterator(); i.hasNext();)
		{
			l.add(resolve((MBeanInfo) i.next()));
		}
		return l.iterator();
	}

	private MBeanInfo resolve(MBeanInfo info)
	{
		Set<String> ancestors = getAncestors(info.getClassName());
		// With no ancestors the stored object is returned as it is, not copied.
		if (ancestors.isEmpty())
		{
			return info;
		}
		Map<String, MBeanAttributeInfo> atts = new LinkedHashMap<String, MBeanAttributeInfo>();
		Map<String, MBeanOperationInfo> ops = new LinkedHashMap<String, MBeanOperationInfo>();
		// The class is added first, and add keeps the first entry per name, so its own members
		// win; after it, nearer ancestors win over farther ones.
		add(info, atts, ops);
		for (String a : ancestors)
		{
			// The raw ancestor is used without resolving it, since the ancestor set already holds
			// the whole chain; a missing ancestor is skipped.
			MBeanInfo p = (MBeanInfo) super.get(a);
			if (p != null)
			{
				add(p, atts, ops);
			}
		}
		// Business rules come from the class itself only, not from its ancestors.
		return new MBeanInfo(info.getClassName(), atts.values().toArray(new MBeanAttributeInfo[atts.size()]),
			ops.values().toArray(new MBeanOperationInfo[ops.size()]), info.getBusinessRuleDefinitions());
	}

	private static void add(MBeanInfo info, Map<String, MBeanAttributeInfo> atts, Map<String, MBeanOperationInfo> ops)
	{
		for (MBeanAttributeInfo a : info.getAttributes())
		{
			if (!atts.containsKey(a.getName()))
			{
				atts.put(a.getName(), a);
			}
		}
		for (MBeanOperationInfo o : info.getOperations())
		{
			if (!ops.containsKey(o.getName()))
			{
				ops.put(o.getName(), o);
			}
		}
	}
}
