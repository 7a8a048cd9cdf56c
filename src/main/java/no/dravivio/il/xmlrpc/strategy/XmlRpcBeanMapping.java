package no.dravivio.il.xmlrpc.strategy;

/**
 * Maps a class id of a network element to an MBean class.
 */
public class XmlRpcBeanMapping
{
	private final String classId;
	private final String beanClassname;

	/**
	 * @param classId class id on the element
	 * @param beanClassname MBean class
	 */
	public XmlRpcBeanMapping(String classId, String beanClassname)
	{
		this.classId = classId;
		this.beanClassname = beanClassname;
	}

	/** @return the class id on the element */
	public String getClassId()
	{
		return classId;
	}

	/** @return the MBean class */
	public String getBeanClassname()
	{
		return beanClassname;
	}
}
