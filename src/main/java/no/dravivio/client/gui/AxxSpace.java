package no.dravivio.client.gui;

import java.awt.Dimension;

import javax.swing.JComponent;

/**
 * Empty, transparent component that keeps a fixed amount of space in a layout.
 */
public class AxxSpace extends JComponent {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates a space of no size (a filler for layouts that give it the extra room).
	 */
	public AxxSpace() {
		this(0, 0);
	}

	/**
	 * Creates a space of the given size.
	 * @param width width in pixels
	 * @param height height in pixels
	 */
	public AxxSpace(int width, int height) {
		Dimension d = new Dimension(width, height);
		setPreferredSize(d);
		setMinimumSize(d);
		setOpaque(false);
	}
}
