package no.dravivio.common.val;

/**
 * Integer value (held as a long) with an optional AxxIntConstraint.
 */
public class AxxInteger extends AxxValue
{
	private static final long serialVersionUID = 1L;

	private long value;

	/** Creates the value 0 without a constraint. */
	public AxxInteger()
	{
	}

	/** Creates a value without a constraint. */
	public AxxInteger(long value)
	{
		this.value = value;
	}

	/** Creates a value whose constraint is looked up by id. */
	public AxxInteger(String constraintId)
	{
		super(constraintId);
	}

	/** Creates a value with the given constraint. */
	public AxxInteger(long value, AxxIntConstraint constraint)
	{
		super(constraint);
		this.value = value;
	}

	/**
	 * @return the value as int
	 */
	public int value()
	{
		return (int) value;
	}

	/**
	 * @return the value as long
	 */
	public long longValue()
	{
		return value;
	}

	/**
	 * @return the value as Long
	 */
	public Object getValue()
	{
		return Long.valueOf(value);
	}

	/**
	 * Sets the value.
	 * @param val number
	 */
	public void setValue(Number val)
	{
		value = val == null ? 0 : val.longValue();
	}

	/** {@inheritDoc} */
	public void setValue(String val)
	{
		value = Long.parseLong(val.trim());
	}

	/**
	 * @return true if the constraint (if an AxxIntConstraint) accepts the value
	 */
	public boolean isLegal()
	{
		AxxValueConstraint c = getConstraint();
		return !(c instanceof AxxIntConstraint) || ((AxxIntConstraint) c).isLegal(value);
	}
}
