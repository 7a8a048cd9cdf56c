package no.dravivio.mgt;

/**
 * Thrown when no managed object has the given MOID.
 */
public class InstanceNotFoundException extends OperationException {

	private static final long serialVersionUID = 1L;

	/**
	 * @param message what failed
	 */
	public InstanceNotFoundException(String message) {
		super(message);
	}

	/**
	 * @param message what failed
	 * @param cause the underlying failure
	 */
	public InstanceNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}
}
