package no.dravivio.common.expr;

import java.io.Serializable;

/**
 * The text of a rule expression (e.g. "a &gt; 3"), shown as it is written.
 */
public class Expression implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String text;

	/** An expression with its text. */
	public Expression(String text)
	{
		this.text = text;
	}

	/** The text. */
	@Override
	public String toString()
	{
		return text;
	}
}
