package no.dravivio.client.gui.text;

import java.awt.Toolkit;

import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

/**
 * Masked document that groups its characters: a space is put after every group of characters
 * (e.g. "0A 1B 2C" for hexadecimal bytes). The highest length counts the characters without the
 * spaces.
 */
public class AutoWhitespaceDocument extends MaskCharDocument {

	private static final long serialVersionUID = 1L;

	private int groupSize;
	private JTextComponent field;

	/**
	 * @param type {@link MaskCharDocument#ANY}, {@link MaskCharDocument#MASK} or
	 *        {@link MaskCharDocument#HEX}
	 * @param legalChars characters accepted with type MASK
	 * @param maxLength highest number of characters without spaces; negative for no limit
	 * @param groupSize number of characters in a group
	 * @param field the text component showing the document (its caret is kept in place)
	 */
	public AutoWhitespaceDocument(int type, String legalChars, int maxLength, int groupSize, JTextComponent field) {
		super(type, legalChars, maxLength);
		this.groupSize = groupSize > 0 ? groupSize : 1;
		this.field = field;
	}

	/** Counts the characters other than spaces in the text. */
	private static int rawCount(String s) {
		int n = 0;
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) != ' ') {
				n++;
			}
		}
		return n;
	}

	/** Removes the spaces. */
	private static String raw(String s) {
		return s.replace(" ", "");
	}

	/** Puts a space after every group. */
	private String group(String raw) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < raw.length(); i++) {
			if (i > 0 && i % groupSize == 0) {
				sb.append(' ');
			}
			sb.append(raw.charAt(i));
		}
		return sb.toString();
	}

	/** Position in the grouped text after the given number of characters. */
	private int position(int rawPos) {
		return rawPos + (rawPos > 0 ? (rawPos - 1) / groupSize : 0);
	}

	/** Replaces the content by the grouped text and puts the caret after rawPos characters. */
	private void rebuild(String raw, int rawPos, AttributeSet a) throws BadLocationException {
		super.remove(0, getLength());
		insertUnchecked(0, group(raw), a);
		final int pos = Math.min(position(rawPos), getLength());
		if (field != null && field.getDocument() == this) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					if (field.getDocument() == AutoWhitespaceDocument.this && pos <= getLength()) {
						field.setCaretPosition(pos);
					}
				}
			});
		}
	}

	/**
	 * Inserts the characters (spaces in the text are dropped) if they pass the mask and the limit,
	 * then groups the whole text again.
	 */
	public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
		if (str == null) {
			return;
		}
		String current = getText(0, getLength());
		String add = raw(str);
		int rawOffs = rawCount(current.substring(0, offs));
		String oldRaw = raw(current);
		String newRaw = oldRaw.substring(0, rawOffs) + add + oldRaw.substring(rawOffs);
		boolean legal = maxLength < 0 || newRaw.length() <= maxLength;
		for (int i = 0; legal && i < add.length(); i++) {
			legal = isLegalChar(add.charAt(i));
		}
		if (!legal) {
			Toolkit.getDefaultToolkit().beep();
			return;
		}
		rebuild(newRaw, rawOffs + add.length(), a);
	}

	/**
	 * Removes the characters in the range, then groups the whole text again.
	 */
	public void remove(int offs, int len) throws BadLocationException {
		String current = getText(0, getLength());
		int rawStart = rawCount(current.substring(0, offs));
		int rawLen = rawCount(current.substring(offs, offs + len));
		if (rawLen == 0) {
			if (offs > 0 && len == 1) {
				// deleting a space removes the character before it
				rawStart = Math.max(0, rawStart - 1);
				rawLen = 1;
			} else {
				return;
			}
		}
		String oldRaw = raw(current);
		String newRaw = oldRaw.substring(0, rawStart) + oldRaw.substring(Math.min(oldRaw.length(), rawStart + rawLen));
		rebuild(newRaw, rawStart, null);
	}
}
