package no.dravivio.client.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * Mouse gestures for navigation: a drag with the right button to the left means back, to the
 * right means forward. Subclasses say what back and forward do.
 */
public abstract class MouseGestureListener extends MouseAdapter {

	private static final int MIN_DISTANCE = 40;

	private int startX = -1;

	/** Goes back. */
	public abstract void back();

	/** Goes forward. */
	public abstract void forward();

	/**
	 * Adds the listener to a component and all components in it.
	 */
	public static void installMouseGesturesRecursively(Component c, MouseGestureListener l) {
		c.addMouseListener(l);
		if (c instanceof Container) {
			Component[] cs = ((Container) c).getComponents();
			for (int i = 0; i < cs.length; i++) {
				installMouseGesturesRecursively(cs[i], l);
			}
		}
	}

	public void mousePressed(MouseEvent e) {
		startX = SwingUtilities.isRightMouseButton(e) ? e.getXOnScreen() : -1;
	}

	public void mouseReleased(MouseEvent e) {
		if (startX < 0 || !SwingUtilities.isRightMouseButton(e)) {
			return;
		}
		int dx = e.getXOnScreen() - startX;
		startX = -1;
		if (dx <= -MIN_DISTANCE) {
			back();
		} else if (dx >= MIN_DISTANCE) {
			forward();
		}
	}
}
