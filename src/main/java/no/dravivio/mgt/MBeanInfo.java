package no.dravivio.mgt;

import java.io.Serializable;

import no.dravivio.mgt.rule.BusinessRuleDefinition;

/**
 * Describes a managed object class: its attributes, operations and business rules.
 */
public class MBeanInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String className;

	private final MBeanAttributeInfo[] attributes;

	private final MBeanOperationInfo[] operations;

	private final BusinessRuleDefinition[] rules;

	/**
	 * @param className the class described
	 * @param attributes its attributes
	 * @param operations its operations
	 * @param rules its business rules
	 */
	public MBeanInfo(String className, MBeanAttributeInfo[] attributes, MBeanOperationInfo[] operations,
			BusinessRuleDefinition[] rules) {
		this.className = className;
		this.attributes = attributes;
		this.operations = operations;
		this.rules = rules;
	}

	/** @return the class described */
	public String getClassName() {
		return className;
	}

	/** @return its attributes */
	public MBeanAttributeInfo[] getAttributes() {
		return attributes;
	}

	/**
	 * @param name attribute name
	 * @return the description of that attribute, or null
	 */
	public MBeanAttributeInfo getAttribute(String name) {
		for (int i = 0; i < attributes.length; i++) {
			if (attributes[i].getName().equals(name)) {
				return attributes[i];
			}
		}
		return null;
	}

	/** @return its operations */
	public MBeanOperationInfo[] getOperations() {
		return operations;
	}

	/** @return its business rule definitions */
	public BusinessRuleDefinition[] getBusinessRuleDefinitions() {
		return rules;
	}
}
