package no.dravivio.common.val;

/**
 * Enumeration value whose values are strings; the label comes from its AxxStringEnumConstraint.
 */
public class AxxStringEnum extends AxxValue
{
	private static final long serialVersionUID = 1L;

	/** Label of a value the constraint does not know. */
	public static final String UNKNOWN = "<Unknown>";

	private String value;

	/**
	 * @param value value
	 * @param constraintId constraint id
	 * @param containerId id of the container holding the constraint (null = default)
	 */
	public AxxStringEnum(String value, String constraintId, String containerId)
	{
		super(constraintId);
		setContainerId(containerId);
		this.value = value;
	}

	/** Creates a value with the given constraint. */
	public AxxStringEnum(String value, AxxStringEnumConstraint constraint)
	{
		super(constraint);
		this.value = value;
	}

	/** @return the value */
	public String value()
	{
		return value;
	}

	/** @return the value */
	public Object getValue()
	{
		return value;
	}

	/** Sets the value (a value or a label). */
	public void setValue(String val)
	{
		AxxValueConstraint c = getConstraint();
		String v = c instanceof AxxStringEnumConstraint ? ((AxxStringEnumConstraint) c).getValueOf(val) : null;
		value = v == null ? val : v;
	}

	/**
	 * Selects the value that has this label (nothing changes if no value has it).
	 * @param label label
	 */
	public void selectLabel(String label)
	{
		AxxValueConstraint c = getConstraint();
		String v = c instanceof AxxStringEnumConstraint ? ((AxxStringEnumConstraint) c).getValueOf(label) : null;
		if (v != null)
		{
			value = v;
		}
	}

	/**
	 * @return the label of the value, or "&lt;Unknown&gt;"
	 */
	public String getLabel()
	{
		AxxValueConstraint c = getConstraint();
		if (!(c instanceof AxxStringEnumConstraint))
		{
			return value == null ? UNKNOWN : value;
		}
		String label = ((AxxStringEnumConstraint) c).getLabel(value);
		return label == null ? UNKNOWN : label;
	}

	@Override
	public boolean isValid()
	{
		AxxValueConstraint c = getConstraint();
		return !(c instanceof AxxStringEnumConstraint) || ((AxxStringEnumConstraint) c).getLabel(value) != null;
	}

	@Override
	public String toString()
	{
		return getLabel();
	}
}
