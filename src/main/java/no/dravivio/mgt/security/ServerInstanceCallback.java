package no.dravivio.mgt.security;

import javax.security.auth.callback.NameCallback;

/**
 * Asks for the host of the management server.
 */
public class ServerInstanceCallback extends NameCallback {

	private static final long serialVersionUID = 1L;

	/**
	 * @param prompt the field label
	 * @param defaultHost the host shown first
	 */
	public ServerInstanceCallback(String prompt, String defaultHost) {
		super(prompt, defaultHost);
	}
}
