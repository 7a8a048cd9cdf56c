package no.dravivio.mgt;

/**
 * Describes an operation of a managed object class.
 */
public class MBeanOperationInfo extends MBeanFeatureInfo {

	private static final long serialVersionUID = 1L;

	private final String returnType;

	/**
	 * @param name operation name
	 * @param returnType class name of the result
	 */
	public MBeanOperationInfo(String name, String returnType) {
		super(name);
		this.returnType = returnType;
	}

	/**
	 * @return class name of the result
	 */
	public String getReturnType() {
		return returnType;
	}
}
