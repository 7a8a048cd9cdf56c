package no.dravivio.mgt;

/**
 * Thrown when a managed object to create already exists.
 */
public class InstanceAlreadyExistsException extends OperationException {

	private static final long serialVersionUID = 1L;

	/**
	 * @param message what failed
	 */
	public InstanceAlreadyExistsException(String message) {
		super(message);
	}

	/**
	 * @param message what failed
	 * @param cause the underlying failure
	 */
	public InstanceAlreadyExistsException(String message, Throwable cause) {
		super(message, cause);
	}
}
