package no.dravivio.common.val;

/**
 * Enumeration whose labels are objects (usually MOIDs), each with a description. The value is
 * the position of the selected label in its AxxMOIDEnumConstraint.
 */
public class AxxMOIDEnum extends AxxValue
{
	private static final long serialVersionUID = 1L;

	private int value;

	/** Creates a value with the given constraint. */
	public AxxMOIDEnum(int value, AxxMOIDEnumConstraint constraint)
	{
		super(constraint);
		this.value = value;
	}

	/** @return the position of the selected label */
	public int value()
	{
		return value;
	}

	/** @return the position as Integer */
	public Object getValue()
	{
		return Integer.valueOf(value);
	}

	/** Sets the position from its text form. */
	public void setValue(String val)
	{
		value = Integer.parseInt(val.trim());
	}

	/** @return the selected label (a MOID or other object), or null */
	public Object getLabel()
	{
		AxxMOIDEnumConstraint c = (AxxMOIDEnumConstraint) getConstraint();
		return c == null ? null : c.getLabel(value);
	}

	/** @return the description of the selected label, or null */
	public String getDescription()
	{
		AxxMOIDEnumConstraint c = (AxxMOIDEnumConstraint) getConstraint();
		return c == null ? null : c.getDescription(value);
	}

	/**
	 * Selects the given label (nothing changes if the constraint does not hold it).
	 * @param label label
	 */
	public void selectLabel(Object label)
	{
		AxxMOIDEnumConstraint c = (AxxMOIDEnumConstraint) getConstraint();
		int i = c == null ? -1 : c.indexOf(label);
		if (i >= 0)
		{
			value = i;
		}
	}

	@Override
	public String toString()
	{
		return String.valueOf(getLabel());
	}
}
