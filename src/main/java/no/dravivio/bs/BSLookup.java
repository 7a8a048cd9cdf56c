package no.dravivio.bs;

import no.dravivio.bs.fm.FaultManagerMBean;
import no.dravivio.bs.log.AuditMBean;
import no.dravivio.common.AxxIterator;
import no.dravivio.common.Env;
import no.dravivio.common.as.ServiceLocator;
import no.dravivio.mgt.MBeanProxy;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.ManagementServer;
import no.dravivio.mgt.Mo;
import no.dravivio.mgt.RID;
import no.dravivio.mgt.notification.NotificationHandler;
import no.dravivio.mgt.notification.filter.NotExprFilter;

/**
 * Lookup of the business services of the management system. The services are found by name
 * through the ServiceLocator (names from the Env keys "resources.&lt;Service&gt;"), the managed
 * objects through the management server.
 */
public class BSLookup {

	/** Class of the audit log object kept per network element. */
	public static final String AUDIT_CLASS = "no.dravivio.bs.log.Audit";

	private BSLookup() {
	}

	/**
	 * Looks up a service by its name.
	 * @param name default service name, overridden by the Env key "resources." + name
	 * @return the service
	 */
	private static Object lookup(String name) {
		String id = Env.getInstance().getString("resources." + name, name);
		return ServiceLocator.getInstance().lookup(id, true);
	}

	/**
	 * Get the management server.
	 * @return ManagementServer
	 */
	public static ManagementServer getMS() {
		return (ManagementServer) lookup("ManagementServer");
	}

	/**
	 * Get the notification handler of the client side.
	 * @return NotificationHandler
	 */
	public static NotificationHandler getClientSideNotificationHandler() {
		return (NotificationHandler) lookup("NotificationHandler");
	}

	/**
	 * Get the fault manager.
	 * @return FaultManagerMBean
	 */
	public static FaultManagerMBean getFaultManager() {
		return (FaultManagerMBean) lookup("FaultManager");
	}

	/**
	 * Get the function factory (branding and other property groups).
	 * @return the function factory MBean
	 */
	public static Object getFunctionFactoryMBean() {
		return lookup("FunctionFactory");
	}

	/**
	 * Get the audit log of the management system.
	 * @return AuditMBean
	 */
	public static AuditMBean getAuditLog() {
		return (AuditMBean) lookup("AuditLog");
	}

	/**
	 * Get the audit records of one network element.
	 * @param rid resource id of the network element
	 * @param filter filter of the records
	 * @return iterator over the records, null if the element has no audit log
	 */
	public static AxxIterator getNeAuditLog(RID rid, NotExprFilter filter) {
		AuditMBean audit = (AuditMBean) createProxy(queryOne(new MOID(AUDIT_CLASS, null, rid)));
		if (audit == null) {
			return null;
		}
		return audit.getAuditRecords(filter);
	}

	/**
	 * Get the first managed object matching a query.
	 * @param query MOID with null parts as wildcards
	 * @return MOID of the first match, null if none
	 */
	public static MOID queryOne(MOID query) {
		MOIDList list = getMS().queryMBeans(query);
		if (list != null && list.size() > 0) {
			return list.get(0);
		}
		return null;
	}

	/**
	 * Create a proxy of a managed object.
	 * @param moid MOID, may be null
	 * @return the proxy, null for a null MOID
	 */
	public static Mo createProxy(MOID moid) {
		if (moid == null) {
			return null;
		}
		return MBeanProxy.createInstance(moid, getMS());
	}
}
