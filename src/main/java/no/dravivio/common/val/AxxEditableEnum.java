/*
 * Lets an enum value carry text typed by the user: the text is kept, shown as the label, and
 * counted valid only if the constraint maps it to an entry.
 */
package no.dravivio.common.val;

public class AxxEditableEnum extends AxxEnum
{
	private String userInput;

	public AxxEditableEnum(int val, String constraintId)
	{
		super(val, constraintId);
	}

	public AxxEditableEnum(AxxEnum enumValue)
	{
		super(enumValue.value(), enumValue.getConstraintId());
	}

	public AxxEditableEnum(int val, AxxEnumConstraint constraint)
	{
		super(val, constraint);
	}

	@Override
	public boolean isValid()
	{
		AxxEnumConstraint con = (AxxEnumConstraint) getConstraint();

		if (null == userInput)
		{
			return super.isValid();
		}

		// Integer.MIN_VALUE from getValue means the text names no entry.
		int found = con.getValue(userInput);
		return found != Integer.MIN_VALUE && super.isValid();
	}

	/**
	 * Checks a candidate string without storing it or touching the current value.
	 */
	public boolean isValid(String value)
	{
		AxxEnumConstraint con = (AxxEnumConstraint) getConstraint();
		int val = con.getValue(value);
		return val != Integer.MIN_VALUE && con.isValid(val);
	}

	@Override
	public void setValue(String val)
	{
		userInput = val;
		super.setValue(val);
	}

	@Override
	public String getLabel()
	{
		if (userInput != null)
			return userInput;
		return super.getLabel();
	}
}
