package no.dravivio.common.val;

/**
 * Text value with an optional AxxStringConstraint and a description (used for command
 * parameters).
 */
public class AxxString extends AxxValue
{
	private static final long serialVersionUID = 1L;

	private String value;
	private String description;

	/** Creates an empty text value. */
	public AxxString()
	{
		value = "";
	}

	/** Creates a text value. */
	public AxxString(String val)
	{
		value = val;
	}

	/** Creates a text value with the given constraint (may be null). */
	public AxxString(String val, AxxStringConstraint constraint)
	{
		super(constraint);
		value = val;
	}

	/**
	 * Creates a text value with a description.
	 * @param val value (may be null)
	 * @param constraint constraint (may be null)
	 * @param description what the value means
	 * @return the value
	 */
	public static AxxString create(String val, AxxStringConstraint constraint, String description)
	{
		AxxString s = new AxxString(val, constraint);
		s.description = description;
		return s;
	}

	/** @return the text */
	public String value()
	{
		return value;
	}

	/** @return the text */
	public Object getValue()
	{
		return value;
	}

	/** {@inheritDoc} */
	public void setValue(String val)
	{
		value = val;
	}
}
