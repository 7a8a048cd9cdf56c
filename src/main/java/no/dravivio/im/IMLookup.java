package no.dravivio.im;

import no.dravivio.common.Env;
import no.dravivio.common.as.ServiceLocator;
import no.dravivio.mgt.MBeanProxy;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.ManagementServer;
import no.dravivio.mgt.Mo;
import no.dravivio.mgt.RID;
import no.dravivio.mgt.ResourceNotFoundException;

/**
 * Static look-ups on the management server: the server itself, proxies, single objects and the
 * roots of the network elements (objects with the object id "eqroot").
 */
public final class IMLookup {

	/** Object id of the root object of each network element. */
	public static final String NE_ROOT_OID = "eqroot";

	private IMLookup() {
	}

	/**
	 * @return the management server named by Env "resources.ManagementServer" (default "ManagementServer")
	 */
	public static ManagementServer getMS() {
		String name = Env.getInstance().getString("resources.ManagementServer", "ManagementServer");
		return (ManagementServer) ServiceLocator.getInstance().lookup(name, true);
	}

	/**
	 * @param moid an object
	 * @return a proxy of it
	 */
	public static Mo createProxy(MOID moid) {
		return MBeanProxy.createInstance(moid, getMS());
	}

	/**
	 * @param pattern a query pattern
	 * @return the first object that matches
	 * @throws ResourceNotFoundException when none matches
	 */
	public static MOID queryOne(MOID pattern) throws ResourceNotFoundException {
		MOIDList list = getMS().queryMBeans(pattern);
		if (list == null || list.isEmpty()) {
			throw new ResourceNotFoundException("No object matches " + pattern);
		}
		return list.get(0);
	}

	/**
	 * @return the root objects of all network elements (a new list each call)
	 */
	public static MOIDList getNeRoots() {
		MOIDList list = getMS().queryMBeans(new MOID(null, NE_ROOT_OID, (RID) null));
		return list == null ? new MOIDList() : list;
	}

	/**
	 * @param rid the resource of a network element
	 * @return its root object, or null
	 */
	public static MOID getNeMoid(RID rid) {
		MOIDList list = getMS().queryMBeans(new MOID(null, NE_ROOT_OID, rid));
		return list == null || list.isEmpty() ? null : list.get(0);
	}

	/**
	 * @param query a pattern naming the cross-connection fabric of an element
	 * @return a proxy of the first fabric that matches
	 * @throws ResourceNotFoundException when none matches
	 */
	public static Mo getXcFabric(MOID query) throws ResourceNotFoundException {
		return createProxy(queryOne(query));
	}
}
