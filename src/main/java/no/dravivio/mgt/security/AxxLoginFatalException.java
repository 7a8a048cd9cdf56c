package no.dravivio.mgt.security;

/**
 * Thrown when logging on fails so that the program must end.
 */
public class AxxLoginFatalException extends AxxLoginException {

	private static final long serialVersionUID = 1L;

	/**
	 * @param quietLogin true when the logon ran without a dialog
	 * @param message why logging on failed
	 * @param code a reason code
	 */
	public AxxLoginFatalException(boolean quietLogin, String message, int code) {
		super(quietLogin, message, code);
	}
}
