package no.dravivio.client.startup;

import java.awt.Window;

import javax.swing.SwingUtilities;

/**
 * Brings the active client window (the logon dialog, later the desktop) to the front.
 */
public class FocusImpl implements Focus {

	/**
	 * Brings the visible client windows to the front, on the event thread.
	 */
	public void requestFocus() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				Window[] w = Window.getWindows();
				for (int i = 0; i < w.length; i++) {
					if (w[i].isVisible()) {
						w[i].toFront();
					}
				}
			}
		});
	}
}
