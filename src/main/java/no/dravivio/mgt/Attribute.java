package no.dravivio.mgt;

import java.io.Serializable;

/**
 * A named attribute value of a managed object.
 */
public class Attribute implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;

	private final Object value;

	/**
	 * Creates an attribute.
	 * @param name attribute name
	 * @param value its value
	 */
	public Attribute(String name, Object value) {
		this.name = name;
		this.value = value;
	}

	/**
	 * @return the attribute name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the value
	 */
	public Object getValue() {
		return value;
	}

	/**
	 * @return the value as a boolean (a Boolean, or text "true" in any case)
	 */
	public boolean getBooleanValue() {
		return value instanceof Boolean ? ((Boolean) value).booleanValue() : Boolean.parseBoolean(String.valueOf(value));
	}

	/** {@inheritDoc} */
	public String toString() {
		return name + "=" + value;
	}
}
