package no.dravivio.client.gui;

import java.awt.Component;

import javax.swing.JScrollPane;

/**
 * Scroll pane of the client.
 */
public class AxxScrollPane extends JScrollPane {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates an empty scroll pane.
	 */
	public AxxScrollPane() {
		super();
	}

	/**
	 * Creates a scroll pane showing the component.
	 * @param view the component to scroll
	 */
	public AxxScrollPane(Component view) {
		super(view);
	}
}
