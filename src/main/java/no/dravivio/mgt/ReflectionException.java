package no.dravivio.mgt;

import no.dravivio.common.msg.SystemException;

/**
 * Thrown when a managed object's operation cannot be called.
 */
public class ReflectionException extends SystemException {

	private static final long serialVersionUID = 1L;

	/**
	 * @param message what failed
	 */
	public ReflectionException(String message) {
		super(message);
	}

	/**
	 * @param message what failed
	 * @param cause the underlying failure
	 */
	public ReflectionException(String message, Throwable cause) {
		super(message, cause);
	}
}
