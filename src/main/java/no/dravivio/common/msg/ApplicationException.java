package no.dravivio.common.msg;

/**
 * Thrown when an application cannot carry out an operation.
 */
public class ApplicationException extends AxxRuntimeException
{
	private static final long serialVersionUID = 1L;

	/** An exception with a message. */
	public ApplicationException(String message)
	{
		super(message);
	}

	/** An exception with a message and a cause. */
	public ApplicationException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
