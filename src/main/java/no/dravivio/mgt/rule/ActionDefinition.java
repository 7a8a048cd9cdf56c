package no.dravivio.mgt.rule;

import java.io.Serializable;

/**
 * What an expression rule does when its expression holds: set the value, visibility ("visible"),
 * state ("enabled"), accessibility or edited mark of an attribute.
 */
public class ActionDefinition implements Serializable
{
	private static final long serialVersionUID = 1L;

	/** Sets the attribute's value. */
	public static final String VALUE = "value";
	/** Shows (true) or hides (false) the attribute. */
	public static final String VISIBLE = "visible";
	/** Enables (true) or disables (false) the attribute. */
	public static final String ENABLED = "enabled";
	/** Sets the accessibility (0 hidden, bit 2 enabled). */
	public static final String ACCESS = "access";
	/** Marks the attribute edited (true) or not (false). */
	public static final String EDITED = "edited";

	private final String kind;
	private final String attribute;
	private final Object value;

	/**
	 * @param kind VALUE, VISIBLE, ENABLED, ACCESS or EDITED
	 * @param attribute the attribute acted on
	 * @param value the value set
	 */
	public ActionDefinition(String kind, String attribute, Object value)
	{
		this.kind = kind;
		this.attribute = attribute;
		this.value = value;
	}

	/** @return the kind of action */
	public String getKind()
	{
		return kind;
	}

	/** @return the attribute acted on */
	public String getAttribute()
	{
		return attribute;
	}

	/** @return the value set */
	public Object getValue()
	{
		return value;
	}

	@Override
	public String toString()
	{
		return kind + " " + attribute + "=" + value;
	}
}
