package no.dravivio.client.gui;

import javax.swing.JPasswordField;

/**
 * Password field of the client.
 */
public class AxxPasswordField extends JPasswordField {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates an empty password field.
	 */
	public AxxPasswordField() {
		super();
	}

	/**
	 * Creates an empty password field with the given number of columns.
	 * @param columns number of columns
	 */
	public AxxPasswordField(int columns) {
		super(columns);
	}
}
