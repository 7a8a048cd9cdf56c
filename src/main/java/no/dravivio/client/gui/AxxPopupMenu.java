package no.dravivio.client.gui;

import javax.swing.JPopupMenu;

/**
 * A popup menu.
 */
public class AxxPopupMenu extends JPopupMenu {

	private static final long serialVersionUID = 1L;

	/** Creates an empty popup menu. */
	public AxxPopupMenu() {
	}

	/** Creates an empty popup menu; lightWeight says whether it may be drawn light-weight. */
	public AxxPopupMenu(boolean lightWeight) {
		setLightWeightPopupEnabled(lightWeight);
	}
}
