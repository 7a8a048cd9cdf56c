package no.dravivio.common.msg;

/**
 * Thrown when a value breaks its constraint.
 */
public class ConstraintViolationException extends AxxException
{
	private static final long serialVersionUID = 1L;

	/** An exception with a message. */
	public ConstraintViolationException(String message)
	{
		super(message);
	}
}
