package no.dravivio.common.val;

/**
 * Enumeration value: an int whose label comes from its AxxEnumConstraint.
 */
public class AxxEnum extends AxxValue
{
	private static final long serialVersionUID = 1L;

	private int value;

	/** Creates a value without a constraint. */
	public AxxEnum(int val)
	{
		value = val;
	}

	/** Creates a value whose constraint is looked up by id. */
	public AxxEnum(int val, String constraintId)
	{
		super(constraintId);
		value = val;
	}

	/** Creates a value with the given constraint. */
	public AxxEnum(int val, AxxEnumConstraint constraint)
	{
		super(constraint);
		value = val;
	}

	/** @return the value */
	public int value()
	{
		return value;
	}

	/** @return the value as Integer */
	public Object getValue()
	{
		return Integer.valueOf(value);
	}

	/**
	 * @return the label of the value, or the number as text when the constraint does not know it
	 */
	public String getLabel()
	{
		AxxValueConstraint c = getConstraint();
		String label = c instanceof AxxEnumConstraint ? ((AxxEnumConstraint) c).getLabel(value) : null;
		return label == null ? String.valueOf(value) : label;
	}

	/**
	 * Sets the value from a label or a number.
	 * @param val label or number
	 */
	public void setValue(String val)
	{
		AxxValueConstraint c = getConstraint();
		int v = c instanceof AxxEnumConstraint ? ((AxxEnumConstraint) c).getValue(val) : Integer.MIN_VALUE;
		if (v == Integer.MIN_VALUE)
		{
			try
			{
				v = Integer.parseInt(val.trim());
			}
			catch (NumberFormatException e)
			{
				return;
			}
		}
		value = v;
	}

	@Override
	public boolean isValid()
	{
		AxxValueConstraint c = getConstraint();
		return !(c instanceof AxxEnumConstraint) || ((AxxEnumConstraint) c).isValid(value);
	}

	/**
	 * Compares by value.
	 * @param o other enum
	 * @return negative, 0 or positive
	 */
	public int compareTo(AxxEnum o)
	{
		return value < o.value ? -1 : (value == o.value ? 0 : 1);
	}

	/**
	 * Compares by label or by value.
	 * @param o other enum
	 * @param byLabel true to compare the labels
	 * @return negative, 0 or positive
	 */
	public int compareTo(AxxEnum o, boolean byLabel)
	{
		return byLabel ? getLabel().compareTo(o.getLabel()) : compareTo(o);
	}

	@Override
	public String toString()
	{
		return getLabel();
	}
}
