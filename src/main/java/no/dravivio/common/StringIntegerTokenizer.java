package no.dravivio.common;

/**
 * Splits a string into runs of digits (given as Long) and runs of other characters (given as
 * String), so that "port10a" gives "port", 10, "a".
 */
public class StringIntegerTokenizer
{
	private String s;
	private int pos = 0;

	/** A tokenizer over a string. */
	public StringIntegerTokenizer(String s)
	{
		this.s = s == null ? "" : s;
	}

	/** True while tokens are left. */
	public boolean hasMoreTokens()
	{
		return pos < s.length();
	}

	/** The next token: a Long for digits (a String when too long for a long), else a String. */
	public Object nextToken()
	{
		int start = pos;
		boolean digits = Character.isDigit(s.charAt(pos));
		while (pos < s.length() && Character.isDigit(s.charAt(pos)) == digits)
			pos++;
		String t = s.substring(start, pos);
		if (digits)
		{
			try
			{
				return Long.valueOf(t);
			}
			catch (NumberFormatException e)
			{
				return t;
			}
		}
		return t;
	}
}
