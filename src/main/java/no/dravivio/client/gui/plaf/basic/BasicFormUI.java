package no.dravivio.client.gui.plaf.basic;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;
import javax.swing.border.Border;
import javax.swing.plaf.basic.BasicPanelUI;

/**
 * Look of a form panel: a header with a bold title and a description above the form content.
 * Empty title and description leave no header.
 */
public class BasicFormUI extends BasicPanelUI {

	/** Space around the header in pixels. */
	protected static final int MARGIN = 6;

	private String title = "";
	private String description = "";
	private JComponent component;
	private Border oldBorder;

	/**
	 * Installs the header on the panel.
	 */
	public void installUI(JComponent c) {
		super.installUI(c);
		component = c;
		oldBorder = c.getBorder();
		c.setBorder(new HeaderBorder());
	}

	/**
	 * Removes the header from the panel.
	 */
	public void uninstallUI(JComponent c) {
		if (c.getBorder() instanceof HeaderBorder) {
			c.setBorder(oldBorder);
		}
		component = null;
		super.uninstallUI(c);
	}

	/**
	 * @param title the title, or null for none
	 */
	public void setTitle(String title) {
		this.title = title == null ? "" : title;
		update();
	}

	/**
	 * @param description the description, or null for none
	 */
	public void setDescription(String description) {
		this.description = description == null ? "" : description;
		update();
	}

	/**
	 * Lays out and paints the panel again after a change of the header.
	 */
	protected void update() {
		if (component != null) {
			component.revalidate();
			component.repaint();
		}
	}

	/**
	 * @return the font of the title
	 */
	protected Font getTitleFont(Component c) {
		return c.getFont().deriveFont(Font.BOLD, c.getFont().getSize2D() + 2);
	}

	/**
	 * Paints the header (title, then description) at the top of the panel.
	 */
	protected void paintHeader(Component c, Graphics g, int x, int y, int width) {
		Color fg = UIManager.getColor("Label.foreground");
		g.setColor(fg != null ? fg : Color.black);
		int yy = y + MARGIN;
		if (title.length() > 0) {
			g.setFont(getTitleFont(c));
			FontMetrics fm = g.getFontMetrics();
			g.drawString(title, x + MARGIN, yy + fm.getAscent());
			yy += fm.getHeight();
		}
		if (description.length() > 0) {
			g.setFont(c.getFont());
			FontMetrics fm = g.getFontMetrics();
			g.drawString(description, x + MARGIN, yy + fm.getAscent());
		}
	}

	/**
	 * @return the height of the header
	 */
	protected int getHeaderHeight(Component c) {
		int h = 0;
		if (title.length() > 0) {
			h += c.getFontMetrics(getTitleFont(c)).getHeight();
		}
		if (description.length() > 0) {
			h += c.getFontMetrics(c.getFont()).getHeight();
		}
		return h == 0 ? 0 : h + 2 * MARGIN;
	}

	/**
	 * Border reserving the header's space above the content.
	 */
	private class HeaderBorder extends AbstractBorder {
		private static final long serialVersionUID = 1L;

		public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
			if (oldBorder != null) {
				Insets in = oldBorder.getBorderInsets(c);
				oldBorder.paintBorder(c, g, x, y + getHeaderHeight(c), width, height - getHeaderHeight(c));
				x += in.left;
				width -= in.left + in.right;
			}
			paintHeader(c, g, x, y, width);
		}

		public Insets getBorderInsets(Component c) {
			Insets in = oldBorder != null ? oldBorder.getBorderInsets(c) : new Insets(0, 0, 0, 0);
			return new Insets(in.top + getHeaderHeight(c), in.left, in.bottom, in.right);
		}
	}
}
