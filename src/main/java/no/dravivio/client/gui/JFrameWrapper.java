package no.dravivio.client.gui;

import java.awt.Component;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.WindowConstants;

/**
 * Shows a DesktopWindow in its own top-level frame (frame type "frame").
 */
public class JFrameWrapper extends JFrame implements IFrame {

	private static final long serialVersionUID = 1L;

	private DesktopWindow dw;

	/**
	 * Creates the frame for a window; closing it asks the window (windowClosing).
	 */
	public JFrameWrapper(DesktopWindow dw) {
		this.dw = dw;
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				JFrameWrapper.this.dw.windowClosing();
			}
		});
	}

	public DesktopWindow getDesktopWindow() {
		return dw;
	}

	/** Sets the window icon. */
	public void setIcon(ImageIcon icon) {
		if (icon != null) {
			setIconImage(icon.getImage());
		}
	}

	public Component getComponent() {
		return this;
	}
}
