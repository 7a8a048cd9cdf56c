package no.dravivio.common.val;

/**
 * Range constraint for AxxDouble values. A bound of -1 means "not set".
 */
public class AxxDoubleConstraint extends AxxValueConstraint
{
	private static final long serialVersionUID = 1L;

	private double minValue = -1;
	private double maxValue = -1;

	/**
	 * @param cid constraint id
	 */
	public AxxDoubleConstraint(String cid)
	{
		super(cid);
	}

	/**
	 * Reads the range "min..max" (either side may be empty) into the constraint.
	 * @param con constraint to set
	 * @param str range text
	 * @throws NumberFormatException if a bound is not a number
	 */
	public static void parseDoubleConstraint(AxxDoubleConstraint con, String str) throws NumberFormatException
	{
		String s = str.trim();
		int i = s.indexOf("..");
		String min = i < 0 ? s : s.substring(0, i).trim();
		String max = i < 0 ? s : s.substring(i + 2).trim();
		con.minValue = min.length() == 0 ? -1 : Double.parseDouble(min);
		con.maxValue = max.length() == 0 ? -1 : Double.parseDouble(max);
	}

	/** @return smallest legal value, -1 if not set */
	public double getMinValue()
	{
		return minValue;
	}

	/** @return largest legal value, -1 if not set */
	public double getMaxValue()
	{
		return maxValue;
	}

	/**
	 * @param val value
	 * @return true if val lies within the set bounds
	 */
	public boolean isLegal(double val)
	{
		return (minValue == -1 || val >= minValue) && (maxValue == -1 || val <= maxValue);
	}

	@Override
	public boolean isValid(AxxValue value)
	{
		return !(value instanceof AxxDouble) || isLegal(((AxxDouble) value).doubleValue());
	}

	/**
	 * @param value a value
	 * @return the value clamped into the range
	 */
	double getLegalValue(double value)
	{
		if (minValue != -1 && value < minValue)
		{
			value = minValue;
		}
		if (maxValue != -1 && value > maxValue)
		{
			value = maxValue;
		}
		return value;
	}

	@Override
	public AxxValue createValue(Object defaultValue)
	{
		double v = defaultValue instanceof Number ? ((Number) defaultValue).doubleValue() : 0.0;
		return new AxxDouble(getLegalValue(v), this);
	}

	@Override
	public String toString()
	{
		return "Range: " + minValue + ".." + maxValue;
	}
}
