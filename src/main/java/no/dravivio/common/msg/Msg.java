package no.dravivio.common.msg;

/**
 * A message sent to a user context: a text and, optionally, the exception behind it.
 */
public class Msg
{
	private String msg;
	private Throwable exception;

	/** A message with text only. */
	public Msg(String msg)
	{
		this(msg, null);
	}

	/** A message with text and an exception. */
	public Msg(String msg, Throwable exception)
	{
		this.msg = msg;
		this.exception = exception;
	}

	/** The text. */
	public String getMsg()
	{
		return msg;
	}

	/** The exception, or null. */
	public Throwable getException()
	{
		return exception;
	}
}
