package no.dravivio.common.msg;

/**
 * Thrown when a system (server side) operation fails.
 */
public class SystemException extends AxxRuntimeException
{
	private static final long serialVersionUID = 1L;

	/** An exception with a message. */
	public SystemException(String message)
	{
		super(message);
	}

	/** An exception with a message and a cause. */
	public SystemException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
