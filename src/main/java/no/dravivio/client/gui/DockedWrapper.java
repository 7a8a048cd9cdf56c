package no.dravivio.client.gui;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JInternalFrame;
import javax.swing.WindowConstants;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * Shows a DesktopWindow docked inside the desktop (frame type "docked").
 */
public class DockedWrapper extends JInternalFrame implements IFrame {

	private static final long serialVersionUID = 1L;

	private DesktopWindow dw;

	/**
	 * Creates the docked frame for a window; closing it asks the window (windowClosing).
	 */
	public DockedWrapper(DesktopWindow dw, boolean titled) {
		super("", true, true, true, true);
		this.dw = dw;
		setContentPane(new ClosePane(dw));
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		if (!titled) {
			putClientProperty("JInternalFrame.isPalette", Boolean.TRUE);
		}
		addInternalFrameListener(new InternalFrameAdapter() {
			public void internalFrameClosing(InternalFrameEvent e) {
				DockedWrapper.this.dw.windowClosing();
			}
		});
	}

	public DesktopWindow getDesktopWindow() {
		return dw;
	}

	public void toFront() {
		super.toFront();
		try {
			setSelected(true);
		} catch (java.beans.PropertyVetoException e) {
			// stays unselected
		}
	}

	/** Sets the frame icon. */
	public void setIcon(ImageIcon icon) {
		setFrameIcon(icon);
	}

	public Component getComponent() {
		return this;
	}
}
