package no.dravivio.mgt;

/**
 * Base of a managed object implemented in the program itself, described by an {@link MBeanInfo}.
 * Whoever creates it calls {@link #onCreate()} once.
 */
public class DefaultDynamicMBean {

	private final MBeanInfo info;

	private final MBeanContext context = new MBeanContext();

	/**
	 * @param info the description of the object's class
	 */
	public DefaultDynamicMBean(MBeanInfo info) {
		this.info = info;
	}

	/**
	 * Called once after the object was created; subclasses start their work here.
	 */
	public void onCreate() {
	}

	/** @return the description of the object's class */
	public MBeanInfo getMBeanInfo() {
		return info;
	}

	/** @return the object's context */
	public MBeanContext getContext() {
		return context;
	}
}
