package no.dravivio.common.user;

import no.dravivio.common.msg.Msg;

/**
 * This class is supposed to store any information associated with a particular user for the time he holds open a session at the
 * users interface.
 */
public interface UserContext {

	/**
	 * In DefaultUserContext this is null after cleanUp.
	 */
	public CallbackObject getCallback();

	/** Sends a message to the user through the callback */
	public void sendMessage (Msg m);

	public void callback(Object msgId);

	public String getName();
}
