package no.dravivio.client.gui;

import no.dravivio.common.msg.Msg;
import no.dravivio.common.user.CallbackObject;

/**
 * Shows the messages of the management layer in the desktop's status bar.
 */
public class MgtCallback implements CallbackObject {

	/** Shows the message text in the desktop status bar. */
	public void msg(Msg m) {
		Desktop d = Desktop.getInstance();
		if (d != null && m != null) {
			d.setStatusText(m.getMsg());
		}
	}

	/** Signals are not shown. */
	public void callback(Object msgId) {
	}
}
