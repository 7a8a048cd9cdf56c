package no.dravivio.common.user;

import no.dravivio.common.msg.Msg;

/**
 * This interface is supposed to be implemented by modules that are user-context-sensitive. Typically these modules will spawn threads to 
 * do background work on behalf of the user. A concrete implementation of this interface knows how to redirect messages to the correct user 
 * terminal, possibly by storing in the object a port number or an Writer object.
 * 
 * The user context will create a concrete instance of this object and store in the UserContext context.
 */
public interface CallbackObject {

	/**
	 * Delivers a message to whatever terminal or sink this callback is bound to.
	 */
	public void msg (Msg m);
	/**
	 * Signals the user side with an identifier; what msgId means is up to the implementation.
	 */
	public void callback (Object msgId);
}
