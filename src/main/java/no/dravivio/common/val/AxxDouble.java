package no.dravivio.common.val;

/**
 * Floating point value with an optional AxxDoubleConstraint.
 */
public class AxxDouble extends AxxValue
{
	private static final long serialVersionUID = 1L;

	private double value;

	/** Creates a value whose constraint is looked up by id. */
	public AxxDouble(String constraintId)
	{
		super(constraintId);
	}

	/** Creates a value with the given constraint (may be null). */
	public AxxDouble(double value, AxxDoubleConstraint constraint)
	{
		super(constraint);
		this.value = value;
	}

	/** Creates a value with the given constraint (may be null); a null value counts as 0. */
	public AxxDouble(Double value, AxxDoubleConstraint constraint)
	{
		this(value == null ? 0.0 : value.doubleValue(), constraint);
	}

	/** @return the value */
	public double value()
	{
		return value;
	}

	/** @return the value */
	public double doubleValue()
	{
		return value;
	}

	/** @return the value as Double */
	public Object getValue()
	{
		return Double.valueOf(value);
	}

	/**
	 * Sets the value.
	 * @param val number
	 */
	public void setValue(Number val)
	{
		value = val == null ? 0.0 : val.doubleValue();
	}

	/** {@inheritDoc} */
	public void setValue(String val)
	{
		value = Double.parseDouble(val.trim());
	}

	/**
	 * @return true if the constraint (if an AxxDoubleConstraint) accepts the value
	 */
	public boolean isLegal()
	{
		AxxValueConstraint c = getConstraint();
		return !(c instanceof AxxDoubleConstraint) || ((AxxDoubleConstraint) c).isLegal(value);
	}
}
