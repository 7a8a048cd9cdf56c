package no.dravivio.client.gui;

import javax.swing.plaf.basic.BasicButtonUI;

/**
 * The look of the buttons of the branded dialogs (a plain button look).
 */
public class AxxWindowButtonUI extends BasicButtonUI {

	/**
	 * Creates the look.
	 */
	public static AxxWindowButtonUI createUI() {
		return new AxxWindowButtonUI();
	}
}
