package no.dravivio.im.tech;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import no.dravivio.im.IMLookup;
import no.dravivio.im.tech.shelf.EquipmentRootMBean;
import no.dravivio.im.tech.shelf.SlotMBean;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.ManagementServer;

/**
 * Finds the equipment objects of the network elements on the management server. The objects are
 * given as views whose getters read the attribute of the same name (getLabel reads "Label").
 */
public final class TechLookup
{
	/** Class of the slot objects. */
	public static final String SLOT_CLASS = "no.dravivio.im.tech.shelf.Slot";

	private TechLookup()
	{
	}

	/** @return the root object of every network element */
	public static EquipmentRootMBean[] getEquipmentRoots()
	{
		MOIDList roots = IMLookup.getNeRoots();
		EquipmentRootMBean[] res = new EquipmentRootMBean[roots.size()];
		for (int i = 0; i < res.length; i++)
		{
			res[i] = (EquipmentRootMBean) view(roots.get(i), EquipmentRootMBean.class);
		}
		return res;
	}

	/**
	 * @param eqroot the root object of a network element
	 * @return its slots
	 */
	public static SlotMBean[] getSlots(MOID eqroot)
	{
		MOIDList list = IMLookup.getMS().queryMBeans(new MOID(SLOT_CLASS, null, eqroot.getResourceId()));
		int n = list == null ? 0 : list.size();
		SlotMBean[] res = new SlotMBean[n];
		for (int i = 0; i < n; i++)
		{
			res[i] = (SlotMBean) view(list.get(i), SlotMBean.class);
		}
		return res;
	}

	private static Object view(final MOID moid, Class type)
	{
		final ManagementServer ms = IMLookup.getMS();
		return Proxy.newProxyInstance(TechLookup.class.getClassLoader(), new Class[] {type}, new InvocationHandler()
		{
			public Object invoke(Object proxy, Method m, Object[] args) throws Throwable
			{
				String name = m.getName();
				if (m.getDeclaringClass() == Object.class)
				{
					return name.equals("equals") ? Boolean.valueOf(proxy == args[0])
						: name.equals("hashCode") ? Integer.valueOf(moid.hashCode()) : moid.toString();
				}
				if (name.equals("getId"))
				{
					return moid;
				}
				Object v = ms.getAttribute(moid, name.substring(3));
				if (v == null && m.getReturnType() == int.class)
				{
					return Integer.valueOf(0);
				}
				if (v != null && m.getReturnType() == String.class)
				{
					return v.toString();
				}
				return v;
			}
		});
	}
}
