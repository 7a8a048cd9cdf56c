package no.dravivio.common.val;

import java.util.regex.Pattern;

import no.dravivio.common.msg.ConstraintViolationException;

/**
 * Length and pattern constraint for AxxString values. A length bound of 0 means unbounded.
 */
public class AxxStringConstraint extends AxxValueConstraint
{
	private static final long serialVersionUID = 1L;

	private int minChars;
	private int maxChars;
	private String pattern;

	/**
	 * @param cid constraint id
	 * @param minChars smallest length (0 = unbounded)
	 * @param maxChars largest length (0 = unbounded)
	 * @param pattern regular expression the text must match, or null
	 */
	public AxxStringConstraint(String cid, int minChars, int maxChars, String pattern)
	{
		super(cid);
		this.minChars = minChars;
		this.maxChars = maxChars;
		this.pattern = pattern;
	}

	/** @return smallest length (0 = unbounded) */
	public int getMinChars()
	{
		return minChars;
	}

	/** @return largest length (0 = unbounded) */
	public int getMaxChars()
	{
		return maxChars;
	}

	/** @return the pattern, or null */
	public String getPattern()
	{
		return pattern;
	}

	/**
	 * Checks the value.
	 * @param value value
	 * @throws ConstraintViolationException if the length or pattern does not fit
	 */
	public void validate(AxxString value) throws ConstraintViolationException
	{
		String s = value.value() == null ? "" : value.value();
		if (minChars != 0 && s.length() < minChars)
		{
			throw new ConstraintViolationException("At least " + minChars + " characters required");
		}
		if (maxChars != 0 && s.length() > maxChars)
		{
			throw new ConstraintViolationException("At most " + maxChars + " characters allowed");
		}
		if (pattern != null && !Pattern.matches(pattern, s))
		{
			throw new ConstraintViolationException("Text does not match " + pattern);
		}
	}

	@Override
	public boolean isValid(AxxValue value)
	{
		if (!(value instanceof AxxString))
		{
			return true;
		}
		try
		{
			validate((AxxString) value);
			return true;
		}
		catch (ConstraintViolationException e)
		{
			return false;
		}
	}

	@Override
	public AxxValue createValue(Object defaultValue)
	{
		return new AxxString(defaultValue == null ? "" : defaultValue.toString(), this);
	}

	@Override
	public void accept(IAxxValueConstraintVisitor visitor)
	{
		visitor.visit(this);
	}
}
