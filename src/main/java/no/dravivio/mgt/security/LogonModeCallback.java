package no.dravivio.mgt.security;

import javax.security.auth.callback.Callback;

/**
 * Tells the callback handler whether the logon runs quietly (fields prefilled, no input awaited).
 */
public class LogonModeCallback implements Callback {

	private final boolean quietMode;

	/**
	 * @param quietMode true for a quiet logon
	 */
	public LogonModeCallback(boolean quietMode) {
		this.quietMode = quietMode;
	}

	/**
	 * @return true for a quiet logon
	 */
	public boolean getQuietMode() {
		return quietMode;
	}
}
