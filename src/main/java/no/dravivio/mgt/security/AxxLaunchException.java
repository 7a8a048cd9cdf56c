package no.dravivio.mgt.security;

/**
 * Thrown when launching a program for a network element fails.
 */
public class AxxLaunchException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int code;

	/**
	 * @param message why launching failed
	 */
	public AxxLaunchException(String message) {
		this(message, 0);
	}

	/**
	 * @param message why launching failed
	 * @param code a reason code; non-zero asks the caller to tell the user and go on
	 */
	public AxxLaunchException(String message, int code) {
		super(message);
		this.code = code;
	}

	/**
	 * @return true when the caller should tell the user and let the logon go on
	 */
	public boolean getSignal() {
		return code != 0;
	}
}
