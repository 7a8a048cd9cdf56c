package no.dravivio.common.val;

import java.io.Serializable;

/**
 * Base of the typed attribute values. A value carries the id of its constraint (and optionally
 * the container the constraint lives in) or the constraint itself.
 */
public abstract class AxxValue implements Serializable, Cloneable
{
	private static final long serialVersionUID = 1L;

	private String constraintId;
	private String containerId;
	private AxxValueConstraint constraint;

	/** Creates a value without a constraint. */
	protected AxxValue()
	{
	}

	/** Creates a value whose constraint is looked up by id. */
	protected AxxValue(String constraintId)
	{
		this.constraintId = constraintId;
	}

	/** Creates a value with the given constraint (may be null). */
	protected AxxValue(AxxValueConstraint constraint)
	{
		setConstraint(constraint);
	}

	/**
	 * @return the constraint id, or null
	 */
	public String getConstraintId()
	{
		return constraintId;
	}

	/**
	 * @return the id of the container holding the constraint, or null for the default one
	 */
	public String getContainerId()
	{
		return containerId;
	}

	/** Sets the container id of the constraint. */
	protected void setContainerId(String containerId)
	{
		this.containerId = containerId;
	}

	/** Sets the constraint of this value. */
	protected void setConstraint(AxxValueConstraint constraint)
	{
		this.constraint = constraint;
		if (constraint != null)
		{
			constraintId = constraint.getConstraintId();
		}
	}

	/**
	 * @return the constraint of this value: the one given, else the one found by id in the
	 *         constraint repository, else null
	 */
	public AxxValueConstraint getConstraint()
	{
		if (constraint == null && constraintId != null)
		{
			Object c = ConstraintRepositoryImpl.getInstance(containerId).getConstraint(constraintId);
			if (c instanceof AxxValueConstraint)
			{
				constraint = (AxxValueConstraint) c;
			}
		}
		return constraint;
	}

	/**
	 * @return the plain value (Long, Double, String, ...)
	 */
	public abstract Object getValue();

	/**
	 * Sets the value from its text form.
	 * @param val text
	 */
	public abstract void setValue(String val);

	/**
	 * @return true if the constraint (if any) accepts this value
	 */
	public boolean isValid()
	{
		AxxValueConstraint c = getConstraint();
		return c == null || c.isValid(this);
	}

	@Override
	public Object clone()
	{
		try
		{
			return super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new IllegalStateException(e);
		}
	}

	@Override
	public boolean equals(Object o)
	{
		if (o == null || o.getClass() != getClass())
		{
			return false;
		}
		Object a = getValue();
		Object b = ((AxxValue) o).getValue();
		return a == null ? b == null : a.equals(b);
	}

	@Override
	public int hashCode()
	{
		Object v = getValue();
		return v == null ? 0 : v.hashCode();
	}

	@Override
	public String toString()
	{
		return String.valueOf(getValue());
	}
}
