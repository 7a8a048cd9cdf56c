package no.dravivio.standin.mgt;

import java.util.HashMap;
import java.util.Map;

import no.dravivio.common.Logger;
import no.dravivio.mgt.DefaultDynamicMBean;
import no.dravivio.mgt.MBeanInfo;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.ManagementServer;

/**
 * Stand-in for the management server's deployment of MBeans implemented in the program itself:
 * every object of {@link MgtStore} whose class extends {@link DefaultDynamicMBean} is made once
 * with its class description and started ({@code onCreate}).
 */
public final class DynamicMBeans {

	private static final Map<MOID, DefaultDynamicMBean> created = new HashMap<MOID, DefaultDynamicMBean>();

	private DynamicMBeans() {
	}

	/**
	 * Creates and starts the MBeans not made yet.
	 * @param server the server that describes their classes
	 */
	public static synchronized void createAll(ManagementServer server) {
		for (MOID moid : MgtStore.getInstance().query(null)) {
			if (created.containsKey(moid)) {
				continue;
			}
			Class<?> c;
			try {
				c = Class.forName(moid.getClassname());
			} catch (ClassNotFoundException e) {
				continue;
			}
			if (!DefaultDynamicMBean.class.isAssignableFrom(c)) {
				continue;
			}
			try {
				DefaultDynamicMBean mbean = (DefaultDynamicMBean) c.getConstructor(MBeanInfo.class)
						.newInstance(server.getMBeanInfo(moid));
				created.put(moid, mbean);
				mbean.onCreate();
			} catch (Exception e) {
				Logger.getLogger().warn("Unable to create " + moid, e);
			}
		}
	}
}
