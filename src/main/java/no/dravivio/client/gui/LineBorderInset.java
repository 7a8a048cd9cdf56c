package no.dravivio.client.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;

/**
 * One-pixel line frame with extra inner space (e.g. to keep text off the left edge).
 */
public class LineBorderInset extends AbstractBorder {

	private static final long serialVersionUID = 1L;

	private Color color;
	private Insets insets;

	/**
	 * A frame in the shadow colour of the look and feel.
	 * @param insets the space inside, including the line
	 */
	public LineBorderInset(Insets insets) {
		this(null, insets);
	}

	/**
	 * @param color the line colour
	 * @param insets the space inside, including the line
	 */
	public LineBorderInset(Color color, Insets insets) {
		this.color = color;
		this.insets = insets;
	}

	/**
	 * Paints the line.
	 */
	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		Color col = color != null ? color : UIManager.getColor("controlShadow");
		g.setColor(col != null ? col : Color.gray);
		g.drawRect(x, y, width - 1, height - 1);
	}

	/**
	 * The space given at construction.
	 */
	public Insets getBorderInsets(Component c) {
		return new Insets(insets.top, insets.left, insets.bottom, insets.right);
	}
}
