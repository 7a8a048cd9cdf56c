package no.dravivio.mgt;

/**
 * Thrown when reading or writing some attributes fails.
 */
public class AttributesOperationException extends OperationException {

	private static final long serialVersionUID = 1L;

	/**
	 * @param message what failed
	 */
	public AttributesOperationException(String message) {
		super(message);
	}

	/**
	 * @param message what failed
	 * @param cause the underlying failure
	 */
	public AttributesOperationException(String message, Throwable cause) {
		super(message, cause);
	}
}
