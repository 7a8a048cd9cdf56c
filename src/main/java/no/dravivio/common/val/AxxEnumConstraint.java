package no.dravivio.common.val;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The legal values of an AxxEnum with their labels, ids and descriptions.
 */
public class AxxEnumConstraint extends AxxValueConstraint
{
	private static final long serialVersionUID = 1L;

	private final Map<Integer, String[]> values = new LinkedHashMap<Integer, String[]>();

	/**
	 * @param cid constraint id
	 */
	public AxxEnumConstraint(String cid)
	{
		super(cid);
	}

	/**
	 * Adds a legal value.
	 * @param value number
	 * @param label label
	 * @param id id of the value (null = the label)
	 * @param description description
	 */
	public void addValue(int value, String label, String id, String description)
	{
		values.put(Integer.valueOf(value), new String[] { label, id == null ? label : id, description });
	}

	/**
	 * @param label label (or id)
	 * @return the value with that label, or Integer.MIN_VALUE if unknown
	 */
	public int getValue(String label)
	{
		for (Map.Entry<Integer, String[]> e : values.entrySet())
		{
			if (e.getValue()[0].equals(label) || e.getValue()[1].equals(label))
			{
				return e.getKey().intValue();
			}
		}
		return Integer.MIN_VALUE;
	}

	/**
	 * @param value number
	 * @return its label, or null
	 */
	public String getLabel(int value)
	{
		String[] v = values.get(Integer.valueOf(value));
		return v == null ? null : v[0];
	}

	/**
	 * @param value number
	 * @return its id, or null
	 */
	public String getId(int value)
	{
		String[] v = values.get(Integer.valueOf(value));
		return v == null ? null : v[1];
	}

	/**
	 * @param value number
	 * @return true if it is a legal value
	 */
	public boolean isValid(int value)
	{
		return values.containsKey(Integer.valueOf(value));
	}

	@Override
	public boolean isValid(AxxValue value)
	{
		return !(value instanceof AxxEnum) || isValid(((AxxEnum) value).value());
	}

	/**
	 * @return one AxxEnum per legal value, in the order added
	 */
	public AxxEnum[] getAxxValueSet()
	{
		List<AxxEnum> list = new ArrayList<AxxEnum>();
		for (Integer v : values.keySet())
		{
			list.add(new AxxEnum(v.intValue(), this));
		}
		return list.toArray(new AxxEnum[list.size()]);
	}

	@Override
	public AxxValue createValue(Object defaultValue)
	{
		if (defaultValue instanceof Number)
		{
			return new AxxEnum(((Number) defaultValue).intValue(), this);
		}
		if (getDefaultValue() != null)
		{
			return (AxxValue) getDefaultValue().clone();
		}
		return values.isEmpty() ? null : new AxxEnum(values.keySet().iterator().next().intValue(), this);
	}

	@Override
	public void accept(IAxxValueConstraintVisitor visitor)
	{
		visitor.visit(this);
	}
}
