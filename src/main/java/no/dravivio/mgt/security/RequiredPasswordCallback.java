package no.dravivio.mgt.security;

import javax.security.auth.callback.PasswordCallback;

/**
 * Asks for a password that must not be left empty.
 */
public class RequiredPasswordCallback extends PasswordCallback {

	private static final long serialVersionUID = 1L;

	/**
	 * @param prompt the field label
	 */
	public RequiredPasswordCallback(String prompt) {
		super(prompt, false);
	}
}
