package no.dravivio.mgt;

import no.dravivio.common.msg.SystemException;

/**
 * Thrown when an operation on a managed object fails on the management server.
 */
public class OperationException extends SystemException {

	private static final long serialVersionUID = 1L;

	/**
	 * @param message what failed
	 */
	public OperationException(String message) {
		super(message);
	}

	/**
	 * @param message what failed
	 * @param cause the underlying failure
	 */
	public OperationException(String message, Throwable cause) {
		super(message, cause);
	}
}
