package no.dravivio.client.gui.plaf.form;

import java.awt.Component;
import java.awt.Graphics;

import no.dravivio.client.gui.plaf.basic.BasicFormUI;

/**
 * Look of a form shown as a step of a form wizard: the header of {@link BasicFormUI} underlined.
 */
public class AxxFormWizardUI extends BasicFormUI {

	/**
	 * Paints the header with a line under it.
	 */
	protected void paintHeader(Component c, Graphics g, int x, int y, int width) {
		super.paintHeader(c, g, x, y, width);
		int h = getHeaderHeight(c);
		if (h > 0) {
			g.drawLine(x + MARGIN, y + h - 2, x + width - MARGIN, y + h - 2);
		}
	}
}
