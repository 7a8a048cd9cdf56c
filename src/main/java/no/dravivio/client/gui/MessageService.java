package no.dravivio.client.gui;

import java.util.ArrayList;
import java.util.List;

import no.dravivio.common.ICleanUp;
import no.dravivio.common.Logger;
import no.dravivio.common.msg.Msg;
import no.dravivio.common.user.CallbackObject;

/**
 * Receives the messages sent to the user (the user context's callback) and hands them on to its
 * listeners.
 */
public class MessageService implements CallbackObject, ICleanUp {

	private static Logger log = Logger.getLogger(MessageService.class);

	private static MessageService instance;

	private List<CallbackObject> listeners = new ArrayList<CallbackObject>();

	private MessageService() {
	}

	/** Creates the single instance (once). */
	public static void create() {
		if (instance == null) {
			instance = new MessageService();
		}
	}

	/** The single instance, or null. */
	public static MessageService getInstance() {
		return instance;
	}

	/** Adds a listener. */
	public synchronized void addListener(CallbackObject listener) {
		listeners.add(listener);
	}

	/** Logs the message and hands it to the listeners. */
	public void msg(Msg m) {
		log.info(m);
		for (CallbackObject l : copy()) {
			l.msg(m);
		}
	}

	/** Hands the signal to the listeners. */
	public void callback(Object msgId) {
		for (CallbackObject l : copy()) {
			l.callback(msgId);
		}
	}

	private synchronized List<CallbackObject> copy() {
		return new ArrayList<CallbackObject>(listeners);
	}

	/** Drops the listeners and the instance. */
	public synchronized void cleanUp() {
		listeners.clear();
		instance = null;
	}
}
