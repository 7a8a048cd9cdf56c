package no.dravivio.common.msg;

/**
 * An unchecked exception of the program.
 */
public class AxxRuntimeException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	/** An exception with a message. */
	public AxxRuntimeException(String message)
	{
		super(message);
	}

	/** An exception with a message and a cause. */
	public AxxRuntimeException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
