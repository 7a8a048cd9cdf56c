package no.dravivio.mgt.security;

import java.util.Collection;

import javax.security.auth.callback.NameCallback;

/**
 * Asks for a name that may be picked from earlier choices (for example "name - ip" of network elements).
 */
public class NameChoiceCallback extends NameCallback {

	private static final long serialVersionUID = 1L;

	private final Collection<String> choices;

	private final String defaultChoice;

	/**
	 * @param prompt the field label
	 * @param choices the names offered
	 * @param defaultChoice the name shown first, or null
	 */
	public NameChoiceCallback(String prompt, Collection<String> choices, String defaultChoice) {
		super(prompt);
		this.choices = choices;
		this.defaultChoice = defaultChoice;
	}

	/** @return the names offered */
	public Collection<String> getChoices() {
		return choices;
	}

	/** {@inheritDoc} */
	public String getDefaultName() {
		return defaultChoice;
	}
}
