package no.dravivio.common.msg;

/**
 * Thrown when a call to a remote service fails.
 */
public class RemoteException extends SystemException
{
	private static final long serialVersionUID = 1L;

	/** An exception with a message. */
	public RemoteException(String message)
	{
		super(message);
	}

	/** An exception with a message and a cause. */
	public RemoteException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
