package no.dravivio.mgt.security;

import java.io.Serializable;

/**
 * A password value, as written to a user's "Password" attribute.
 */
public class Password implements Serializable {

	private static final long serialVersionUID = 1L;

	private final char[] password;

	/**
	 * @param password the password characters
	 */
	public Password(char[] password) {
		this.password = password.clone();
	}

	/**
	 * @param text a password given as text
	 * @return true when it equals this password
	 */
	public boolean matches(String text) {
		return text != null && text.equals(new String(password));
	}

	/** {@inheritDoc} */
	public String toString() {
		return "********";
	}
}
