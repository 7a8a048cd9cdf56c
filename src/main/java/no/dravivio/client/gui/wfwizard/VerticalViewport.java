package no.dravivio.client.gui.wfwizard;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JViewport;

/**
 * Viewport that scrolls only vertically: its view is always as wide as the viewport.
 */
public class VerticalViewport extends JViewport {

	private static final long serialVersionUID = 1L;

	/**
	 * Lays out the view at the viewport's width and at least its preferred height.
	 */
	public void doLayout() {
		Component view = getView();
		if (view == null) {
			return;
		}
		Dimension extent = getExtentSize();
		Dimension pref = view.getPreferredSize();
		Dimension size = new Dimension(extent.width, Math.max(pref.height, extent.height));
		if (!size.equals(getViewSize())) {
			setViewSize(size);
		}
	}
}
