package no.dravivio.client.gui;

import java.awt.Color;

import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.text.Document;

/**
 * Text field of the client. It can show its content as invalid (red text) and lets callers fire its
 * action event.
 */
public class AxxTextField extends JTextField {

	private static final long serialVersionUID = 1L;

	/** Foreground of invalid content. */
	public static final Color INVALID_COLOR = Color.red;

	private boolean contentValid = true;

	/**
	 * Creates an empty text field.
	 */
	public AxxTextField() {
		super();
	}

	/**
	 * Creates a text field with the given text.
	 * @param text initial text
	 */
	public AxxTextField(String text) {
		super(text);
	}

	/**
	 * Creates an empty text field with the given number of columns.
	 * @param columns number of columns
	 */
	public AxxTextField(int columns) {
		super(columns);
	}

	/**
	 * Creates a text field on the given document.
	 * @param doc the document
	 * @param text initial text
	 * @param columns number of columns
	 */
	public AxxTextField(Document doc, String text, int columns) {
		super(doc, text, columns);
	}

	/**
	 * Marks the content valid (normal text colour) or invalid (red).
	 * @param valid true if valid
	 */
	public void setContentValid(boolean valid) {
		contentValid = valid;
		setForeground(valid ? UIManager.getColor("TextField.foreground") : INVALID_COLOR);
	}

	/**
	 * @return true if the content was last marked valid
	 */
	public boolean isContentValid() {
		return contentValid;
	}

	/**
	 * Notifies the action listeners, as pressing ENTER does.
	 */
	public void fireActionPerformed() {
		super.fireActionPerformed();
	}
}
