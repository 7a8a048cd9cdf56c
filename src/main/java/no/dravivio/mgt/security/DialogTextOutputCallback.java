package no.dravivio.mgt.security;

import javax.security.auth.callback.Callback;

/**
 * Asks the callback handler to show a warning with a heading in the logon dialog.
 */
public class DialogTextOutputCallback implements Callback {

	private final String name;

	private final String message;

	/**
	 * @param name the heading
	 * @param message the text
	 */
	public DialogTextOutputCallback(String name, String message) {
		this.name = name;
		this.message = message;
	}

	/** @return the heading */
	public String getName() {
		return name;
	}

	/** @return the text */
	public String getMessage() {
		return message;
	}
}
