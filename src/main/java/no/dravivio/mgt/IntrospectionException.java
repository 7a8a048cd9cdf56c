package no.dravivio.mgt;

import no.dravivio.common.msg.SystemException;

/**
 * Thrown when the description of a managed object cannot be built.
 */
public class IntrospectionException extends SystemException {

	private static final long serialVersionUID = 1L;

	/**
	 * @param message what failed
	 */
	public IntrospectionException(String message) {
		super(message);
	}

	/**
	 * @param message what failed
	 * @param cause the underlying failure
	 */
	public IntrospectionException(String message, Throwable cause) {
		super(message, cause);
	}
}
