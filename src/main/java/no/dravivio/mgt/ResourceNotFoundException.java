package no.dravivio.mgt;

/**
 * Thrown when a lookup finds no managed object or resource.
 */
public class ResourceNotFoundException extends OperationException {

	private static final long serialVersionUID = 1L;

	/**
	 * @param message what failed
	 */
	public ResourceNotFoundException(String message) {
		super(message);
	}

	/**
	 * @param message what failed
	 * @param cause the underlying failure
	 */
	public ResourceNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}
}
