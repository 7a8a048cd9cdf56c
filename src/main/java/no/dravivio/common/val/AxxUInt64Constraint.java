package no.dravivio.common.val;

import java.math.BigInteger;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Range constraint for AxxUInt64 values.
 */
public class AxxUInt64Constraint extends AxxValueConstraint
{
	private static final long serialVersionUID = 1L;

	/** Largest unsigned 64 bit value. */
	private static final BigInteger MAX = BigInteger.ONE.shiftLeft(64).subtract(BigInteger.ONE);

	private BigInteger minValue = BigInteger.ZERO;
	private BigInteger maxValue = MAX;
	private final Map<String, BigInteger> names = new LinkedHashMap<String, BigInteger>();

	/**
	 * @param cid constraint id
	 * @param min smallest legal value
	 * @param max largest legal value
	 */
	public AxxUInt64Constraint(String cid, BigInteger min, BigInteger max)
	{
		super(cid);
		minValue = min;
		maxValue = max;
	}

	/**
	 * @param s decimal text
	 * @return the number
	 * @throws NumberFormatException if s is not a decimal number
	 */
	public static BigInteger parseUInt64(String s) throws NumberFormatException
	{
		return new BigInteger(s.trim());
	}

	/** @return smallest legal value */
	public BigInteger getMinValue()
	{
		return minValue;
	}

	/** @return the names that may be entered instead of numbers */
	public Set<String> getNames()
	{
		return names.keySet();
	}

	/**
	 * @param val value
	 * @return true if val lies within the range or has a name
	 */
	public boolean isLegal(BigInteger val)
	{
		return val != null && ((val.compareTo(minValue) >= 0 && val.compareTo(maxValue) <= 0) || names.containsValue(val));
	}

	@Override
	public boolean isValid(AxxValue value)
	{
		return !(value instanceof AxxUInt64) || isLegal(((AxxUInt64) value).value());
	}

	@Override
	public AxxValue createValue(Object defaultValue)
	{
		if (defaultValue != null && names.containsKey(defaultValue))
		{
			return new AxxUInt64(names.get(defaultValue), this);
		}
		if (defaultValue instanceof String)
		{
			try
			{
				return new AxxUInt64(parseUInt64((String) defaultValue), this);
			}
			catch (NumberFormatException e)
			{
				// not a decimal number; fall through to the minimum value
			}
		}
		return new AxxUInt64(defaultValue instanceof BigInteger ? (BigInteger) defaultValue : minValue, this);
	}

	@Override
	public String toString()
	{
		return "Range: " + minValue + ".." + maxValue;
	}
}
