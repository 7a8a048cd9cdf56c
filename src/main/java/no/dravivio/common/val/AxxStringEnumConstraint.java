package no.dravivio.common.val;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The legal values of an AxxStringEnum with their labels.
 */
public class AxxStringEnumConstraint extends AxxValueConstraint
{
	private static final long serialVersionUID = 1L;

	private final Map<String, String> values = new LinkedHashMap<String, String>();

	/**
	 * @param cid constraint id
	 */
	public AxxStringEnumConstraint(String cid)
	{
		super(cid);
	}

	/**
	 * Adds a legal value.
	 * @param value value
	 * @param label label
	 */
	public void addValue(String value, String label)
	{
		values.put(value, label);
	}

	/**
	 * @param value value
	 * @return its label, or null if unknown
	 */
	public String getLabel(String value)
	{
		return values.get(value);
	}

	/**
	 * @param valueOrLabel a value or a label
	 * @return the value, or null if unknown
	 */
	public String getValueOf(String valueOrLabel)
	{
		if (values.containsKey(valueOrLabel))
		{
			return valueOrLabel;
		}
		for (Map.Entry<String, String> e : values.entrySet())
		{
			if (e.getValue().equals(valueOrLabel))
			{
				return e.getKey();
			}
		}
		return null;
	}

	/**
	 * @return one AxxStringEnum per legal value, in the order added
	 */
	public AxxStringEnum[] getAxxValueSet()
	{
		List<AxxStringEnum> list = new ArrayList<AxxStringEnum>();
		for (String v : values.keySet())
		{
			list.add(new AxxStringEnum(v, this));
		}
		return list.toArray(new AxxStringEnum[list.size()]);
	}

	@Override
	public boolean isValid(AxxValue value)
	{
		return !(value instanceof AxxStringEnum) || values.containsKey(((AxxStringEnum) value).value());
	}

	@Override
	public AxxValue createValue(Object defaultValue)
	{
		if (defaultValue != null)
		{
			return new AxxStringEnum(defaultValue.toString(), this);
		}
		if (getDefaultValue() != null)
		{
			return (AxxValue) getDefaultValue().clone();
		}
		return values.isEmpty() ? null : new AxxStringEnum(values.keySet().iterator().next(), this);
	}

	@Override
	public void accept(IAxxValueConstraintVisitor visitor)
	{
		visitor.visit(this);
	}
}
