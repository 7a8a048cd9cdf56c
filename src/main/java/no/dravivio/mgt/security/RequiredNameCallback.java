package no.dravivio.mgt.security;

import javax.security.auth.callback.NameCallback;

/**
 * Asks for a name that must not be left empty.
 */
public class RequiredNameCallback extends NameCallback {

	private static final long serialVersionUID = 1L;

	private final String defaultValue;

	/**
	 * @param prompt the field label
	 * @param defaultName the name shown first, or null
	 */
	public RequiredNameCallback(String prompt, String defaultName) {
		super(prompt);
		this.defaultValue = defaultName;
	}

	/** {@inheritDoc} */
	public String getDefaultName() {
		return defaultValue;
	}
}
