package no.dravivio.client.gui.plaf.form;

import java.awt.Component;
import java.awt.Graphics;

import no.dravivio.client.gui.plaf.basic.BasicFormUI;

/**
 * Look of a form in the form viewer: the header of {@link BasicFormUI} with a help hint when the
 * form has a help command.
 */
public class AxxFormUI extends BasicFormUI {

	private String help;

	/**
	 * @param help the help command of the form, or null
	 */
	public void setHelp(String help) {
		this.help = help;
		update();
	}

	/**
	 * Paints the header and, for a form with help, "F1: Help" at its right end.
	 */
	protected void paintHeader(Component c, Graphics g, int x, int y, int width) {
		super.paintHeader(c, g, x, y, width);
		if (help != null && help.length() > 0 && getHeaderHeight(c) > 0) {
			String hint = "F1: Help";
			g.setFont(c.getFont());
			int w = g.getFontMetrics().stringWidth(hint);
			g.drawString(hint, x + width - w - MARGIN, y + MARGIN + g.getFontMetrics().getAscent());
		}
	}
}
