/*
 * Draws label text anti-aliased by setting a text rendering hint on the graphics before the normal
 * label painting runs.
 */
package no.dravivio.client.gui;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JLabel;

/**
 * A label drawn with anti-aliased text.
 */
public class AliasedLabel extends JLabel {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates an empty label.
	 */
	public AliasedLabel() {
	}

	protected void paintComponent(Graphics g) {
		// Only a Graphics2D takes rendering hints; any other Graphics is painted without
		// anti-aliasing.
		if (g instanceof Graphics2D) {
			((Graphics2D) g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		}
		super.paintComponent(g);
	}
}
