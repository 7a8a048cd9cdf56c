package no.dravivio.common.val;

import java.io.Serializable;

/**
 * Base of the value constraints. A constraint has an id, an optional default value and decides
 * whether a value is legal.
 */
public class AxxValueConstraint implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String constraintId;
	private AxxValue defaultValue;

	/**
	 * @param cid constraint id
	 */
	public AxxValueConstraint(String cid)
	{
		constraintId = cid;
	}

	/**
	 * @return the constraint id
	 */
	public String getConstraintId()
	{
		return constraintId;
	}

	/**
	 * @return the default value, or null
	 */
	public AxxValue getDefaultValue()
	{
		return defaultValue;
	}

	/**
	 * Creates a value of this constraint.
	 * @param defaultValue initial value, or null for the constraint's default
	 * @return the new value, or null when this constraint has no value type
	 */
	public AxxValue createValue(Object defaultValue)
	{
		return this.defaultValue == null ? null : (AxxValue) this.defaultValue.clone();
	}

	/**
	 * @param value a value
	 * @return true if the value is legal under this constraint
	 */
	public boolean isValid(AxxValue value)
	{
		return true;
	}

	/**
	 * Lets the visitor handle this constraint by its type.
	 * @param visitor visitor
	 */
	public void accept(IAxxValueConstraintVisitor visitor)
	{
		visitor.visit(this);
	}

	@Override
	public String toString()
	{
		return constraintId;
	}
}
