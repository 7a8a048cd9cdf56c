package no.dravivio.client.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;

/**
 * Thin one-pixel frame like that of an entry field.
 */
public class EntryBorder extends AbstractBorder {

	private static final long serialVersionUID = 1L;

	/**
	 * Paints the frame in the shadow colour of the look and feel.
	 */
	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		Color color = UIManager.getColor("controlShadow");
		g.setColor(color != null ? color : Color.gray);
		g.drawRect(x, y, width - 1, height - 1);
	}

	/**
	 * One pixel on every side.
	 */
	public Insets getBorderInsets(Component c) {
		return new Insets(1, 1, 1, 1);
	}
}
