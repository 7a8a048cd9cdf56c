package no.dravivio.client.gui;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * A start picture shown in the middle of the screen until the first window of the program is
 * shown ({@link #setComponent(Object)}) or the given number of seconds has passed.
 */
public class SplashScreen extends JWindow {

	private static final long serialVersionUID = 1L;

	private static SplashScreen current;

	/**
	 * Shows the picture of an image file.
	 */
	public SplashScreen(String imageFile, Frame owner, int waitSeconds) {
		this(new ImageIcon(imageFile), owner, waitSeconds);
	}

	/**
	 * Shows a picture.
	 */
	public SplashScreen(ImageIcon image, Frame owner, int waitSeconds) {
		super(owner);
		getContentPane().add(new JLabel(image), BorderLayout.CENTER);
		pack();
		setLocationRelativeTo(null);
		current = this;
		Timer t = new Timer(waitSeconds * 1000, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		t.setRepeats(false);
		t.start();
		setVisible(true);
	}

	private void close() {
		setVisible(false);
		dispose();
		if (current == this) {
			current = null;
		}
	}

	/**
	 * Tells that a window of the program (a DesktopWindow) is showing: the picture goes away.
	 */
	public static void setComponent(Object window) {
		final SplashScreen s = current;
		if (s != null) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					s.close();
				}
			});
		}
	}
}
