package no.dravivio.mgt;

import no.dravivio.common.feature.Feature;
import no.dravivio.mgt.query.QueryPath;

/**
 * The management server: reads, writes, creates, deletes and invokes managed objects by MOID.
 * The client finds it by name through the service locator.
 */
public interface ManagementServer {

	/**
	 * Finds the objects that match a pattern (null parts match anything).
	 * @param pattern the pattern
	 * @return the matching MOIDs
	 */
	MOIDList queryMBeans(MOID pattern);

	/**
	 * Finds the objects at the end of a path of relations.
	 * @param path the path
	 * @return the MOIDs found
	 */
	MOIDList queryMBeans(QueryPath path);

	/**
	 * @param moid the object
	 * @param name attribute name
	 * @return the attribute value
	 * @throws OperationException when the object or attribute is not there
	 * @throws MBeanException when the object fails
	 */
	Object getAttribute(MOID moid, String name) throws OperationException, MBeanException;

	/**
	 * @param moid the object
	 * @param names attribute names, or null for all
	 * @return the attributes
	 * @throws OperationException when the object is not there
	 * @throws MBeanException when the object fails
	 */
	AttributeList getAttributes(MOID moid, String[] names) throws OperationException, MBeanException;

	/**
	 * @param moid the object
	 * @param attribute the new value
	 * @throws OperationException when the object is not there
	 * @throws MBeanException when the object fails
	 */
	void setAttribute(MOID moid, Attribute attribute) throws OperationException, MBeanException;

	/**
	 * @param moid the object
	 * @param attributes the new values
	 * @throws OperationException when the object is not there
	 * @throws MBeanException when the object fails
	 */
	void setAttributes(MOID moid, AttributeList attributes) throws OperationException, MBeanException;

	/**
	 * @param moid the object, or a MOID naming only its class
	 * @return the description of its class
	 * @throws InstanceNotFoundException when the class is unknown
	 * @throws IntrospectionException when no description can be built
	 */
	MBeanInfo getMBeanInfo(MOID moid) throws InstanceNotFoundException, IntrospectionException;

	/**
	 * Calls an operation of an object.
	 * @param moid the object
	 * @param operation operation name
	 * @param params arguments, or null
	 * @param signature argument class names, or null
	 * @return the result
	 * @throws OperationException when the object or operation is not there
	 * @throws MBeanException when the operation fails
	 */
	Object invoke(MOID moid, String operation, Object[] params, String[] signature)
			throws OperationException, MBeanException;

	/**
	 * Creates an object.
	 * @param moid the new object
	 * @param attributes its first values, or null
	 * @param params creation arguments, or null
	 * @throws OperationException when it cannot be created
	 * @throws MBeanException when the object fails
	 */
	void create(MOID moid, AttributeList attributes, Object[] params) throws OperationException, MBeanException;

	/**
	 * Deletes an object.
	 * @param moid the object
	 * @throws OperationException when it is not there
	 */
	void delete(MOID moid) throws OperationException;

	/**
	 * @param rid a resource
	 * @return the equipment type of the network element on that resource, or null
	 */
	String getEquipmentType(RID rid);

	/**
	 * @param equipment a network element
	 * @param feature feature id
	 * @return true when the element has the feature enabled
	 */
	boolean isEnabled(MOID equipment, String feature);

	/**
	 * @param equipment a network element, or null for the server's own features
	 * @param id feature id
	 * @return the feature; a feature that the element lacks is a disabled feature described as
	 *         {@link Feature#NOT_INSTALLED}
	 */
	Feature getFeature(MOID equipment, String id);

	/**
	 * @param equipment a network element
	 * @param refresh true to read them again from the element
	 * @return the element's features
	 */
	Features getFeatures(MOID equipment, boolean refresh);

	/**
	 * @param moid an object
	 * @param classname a class name
	 * @return true when the object's class is that class or a subclass of it
	 */
	boolean isInstanceOf(MOID moid, String classname);
}
