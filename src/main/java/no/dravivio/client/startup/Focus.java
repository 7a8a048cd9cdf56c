package no.dravivio.client.startup;

/**
 * Given to a login module (ObjectCallback) so it can bring the client's logon window to the
 * front.
 */
public interface Focus {

	/**
	 * Brings the client window to the front.
	 */
	void requestFocus();
}
