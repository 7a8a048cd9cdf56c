package no.dravivio.common.val;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Range constraint for AxxInteger values.
 */
public class AxxIntConstraint extends AxxValueConstraint
{
	private static final long serialVersionUID = 1L;

	private long minValue = Long.MIN_VALUE;
	private long maxValue = Long.MAX_VALUE;
	private final Map<String, Long> names = new LinkedHashMap<String, Long>();

	/**
	 * @param cid constraint id
	 */
	public AxxIntConstraint(String cid)
	{
		super(cid);
	}

	/**
	 * @param cid constraint id
	 * @param min smallest legal value
	 * @param max largest legal value
	 */
	public AxxIntConstraint(String cid, long min, long max)
	{
		super(cid);
		minValue = min;
		maxValue = max;
	}

	/** @return smallest legal value */
	public long getMinValue()
	{
		return minValue;
	}

	/** @return largest legal value */
	public long getMaxValue()
	{
		return maxValue;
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
	public boolean isLegal(long val)
	{
		return (val >= minValue && val <= maxValue) || names.containsValue(Long.valueOf(val));
	}

	@Override
	public boolean isValid(AxxValue value)
	{
		return !(value instanceof AxxInteger) || isLegal(((AxxInteger) value).longValue());
	}

	@Override
	public AxxValue createValue(Object defaultValue)
	{
		AxxInteger v = new AxxInteger(minValue > 0 ? minValue : (maxValue < 0 ? maxValue : 0), this);
		if (defaultValue instanceof Number)
		{
			v.setValue((Number) defaultValue);
		}
		else if (defaultValue != null && names.containsKey(defaultValue))
		{
			v.setValue(names.get(defaultValue));
		}
		else if (defaultValue instanceof String && ((String) defaultValue).trim().matches("-?[0-9]{1,18}"))
		{
			v.setValue((String) defaultValue);
		}
		else if (getDefaultValue() instanceof AxxInteger)
		{
			v.setValue(((AxxInteger) getDefaultValue()).longValue());
		}
		return v;
	}

	@Override
	public void accept(IAxxValueConstraintVisitor visitor)
	{
		visitor.visit(this);
	}

	@Override
	public String toString()
	{
		return "Range: " + minValue + ".." + maxValue;
	}
}
