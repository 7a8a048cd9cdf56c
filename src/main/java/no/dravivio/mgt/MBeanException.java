package no.dravivio.mgt;

import no.dravivio.common.msg.SystemException;

/**
 * Thrown when a managed object itself reports a failure.
 */
public class MBeanException extends SystemException {

	private static final long serialVersionUID = 1L;

	/**
	 * @param message what failed
	 */
	public MBeanException(String message) {
		super(message);
	}

	/**
	 * @param message what failed
	 * @param cause the underlying failure
	 */
	public MBeanException(String message, Throwable cause) {
		super(message, cause);
	}
}
