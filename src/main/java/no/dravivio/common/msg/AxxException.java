package no.dravivio.common.msg;

/**
 * A checked exception of the program.
 */
public class AxxException extends Exception
{
	private static final long serialVersionUID = 1L;

	/** An exception with a message. */
	public AxxException(String message)
	{
		super(message);
	}

	/** An exception with a message and a cause. */
	public AxxException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
