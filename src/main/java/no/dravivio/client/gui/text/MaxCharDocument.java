package no.dravivio.client.gui.text;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Text document that holds at most a given number of characters. Text that would exceed it is
 * refused with a beep.
 */
public class MaxCharDocument extends PlainDocument {

	private static final long serialVersionUID = 1L;

	private int maxChars;

	/**
	 * @param maxChars the highest number of characters
	 */
	public MaxCharDocument(int maxChars) {
		this.maxChars = maxChars;
	}

	/**
	 * Inserts the text if the document stays within the limit.
	 */
	public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
		if (str == null) {
			return;
		}
		if (getLength() + str.length() > maxChars) {
			Toolkit.getDefaultToolkit().beep();
			return;
		}
		super.insertString(offs, str, a);
	}
}
