package no.dravivio.mgt.query.avlf;

import java.io.Serializable;

/**
 * One comparison of an attribute with a value: 1 ==, 2 !=, 3 &lt;, 4 &lt;=, 5 &gt;, 6 &gt;=.
 */
public class AVLFOperator implements Serializable
{
	private static final long serialVersionUID = 1L;

	/** Operator codes. */
	public static final int EQ = 1, NE = 2, LT = 3, LE = 4, GT = 5, GE = 6;

	private static final String[] SYMBOLS = { "?", "==", "!=", "<", "<=", ">", ">=" };

	private final int operator;
	private final String attribute;
	private final Object value;

	/**
	 * @param operator operator code (1..6)
	 * @param attribute attribute name
	 * @param value value compared with
	 */
	public AVLFOperator(int operator, String attribute, Object value)
	{
		this.operator = operator;
		this.attribute = attribute;
		this.value = value;
	}

	/** @return the attribute name */
	public String getAttribute()
	{
		return attribute;
	}

	/**
	 * @param actual the attribute's value
	 * @return true if the comparison holds (numbers, and number texts against numbers, compare by
	 *         value, others by text)
	 */
	public boolean matches(Object actual)
	{
		int c;
		if (actual instanceof String && value instanceof Number)
		{
			try
			{
				actual = Double.valueOf(((String) actual).trim());
			}
			catch (NumberFormatException e)
			{
				// compared as text below
			}
		}
		if (actual instanceof Number && value instanceof Number)
		{
			c = Double.compare(((Number) actual).doubleValue(), ((Number) value).doubleValue());
		}
		else
		{
			c = String.valueOf(actual).compareTo(String.valueOf(value));
		}
		switch (operator)
		{
			case EQ: return c == 0;
			case NE: return c != 0;
			case LT: return c < 0;
			case LE: return c <= 0;
			case GT: return c > 0;
			case GE: return c >= 0;
			default: return false;
		}
	}

	@Override
	public String toString()
	{
		return attribute + (operator >= 1 && operator <= 6 ? SYMBOLS[operator] : "?") + value;
	}
}
