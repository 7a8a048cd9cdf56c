package no.dravivio.mgt.security;

/**
 * Thrown when logging on meets a mismatch the user may accept (the user is asked whether to go on).
 */
public class AxxLoginMismatchException extends AxxLoginException {

	private static final long serialVersionUID = 1L;

	/**
	 * @param quietLogin true when the logon ran without a dialog
	 * @param message why logging on failed
	 * @param code a reason code
	 */
	public AxxLoginMismatchException(boolean quietLogin, String message, int code) {
		super(quietLogin, message, code);
	}
}
