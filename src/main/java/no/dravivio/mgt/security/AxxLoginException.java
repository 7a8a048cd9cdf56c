package no.dravivio.mgt.security;

import javax.security.auth.login.LoginException;

/**
 * Thrown when logging on fails; the message is shown to the user.
 */
public class AxxLoginException extends LoginException {

	private static final long serialVersionUID = 1L;

	private final boolean quietLogin;

	private final int code;

	/**
	 * @param quietLogin true when the logon ran without a dialog (the program then quits)
	 * @param message why logging on failed
	 * @param code a reason code (0 general, 1 refused by the element)
	 */
	public AxxLoginException(boolean quietLogin, String message, int code) {
		super(message);
		this.quietLogin = quietLogin;
		this.code = code;
	}

	/**
	 * @return true when the logon ran without a dialog
	 */
	public boolean isQuietLogin() {
		return quietLogin;
	}
}
