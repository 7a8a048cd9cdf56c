package no.dravivio.common.msg;

/**
 * Thrown when the environment (files, settings, services) does not allow an operation.
 */
public class EnvironmentException extends AxxRuntimeException
{
	private static final long serialVersionUID = 1L;

	/** An exception with a message. */
	public EnvironmentException(String message)
	{
		super(message);
	}

	/** An exception with a message and a cause. */
	public EnvironmentException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
