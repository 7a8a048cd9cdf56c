package no.dravivio.client.gui;

import javax.swing.JProgressBar;

/**
 * Horizontal progress bar of the client.
 */
public class AxxProgressBar extends JProgressBar {

	private static final long serialVersionUID = 1L;

	/**
	 * @param min the lowest value
	 * @param max the highest value
	 */
	public AxxProgressBar(int min, int max) {
		super(HORIZONTAL, min, max);
	}
}
