package no.dravivio.client.gui.text;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Text document that accepts only the characters of a mask (or, inverted, all characters except
 * those of the mask), up to an optional highest length. Some whole strings (e.g. names of special
 * values) can be accepted besides the mask.
 */
public class MaskCharDocument extends PlainDocument {

	private static final long serialVersionUID = 1L;

	/** Type: any character. */
	public static final int ANY = -1;
	/** Type: the characters of the given mask. */
	public static final int MASK = 0;
	/** Type: hexadecimal digits. */
	public static final int HEX = 7;

	/** Characters of the hexadecimal type. */
	public static final String HEX_CHARS = "0123456789ABCDEFabcdef";

	/** The characters of the mask; null accepts any character. */
	protected String mask;
	/** Highest number of characters; negative for no limit. */
	protected int maxLength = -1;
	private boolean maskInverted = false;
	private String[] acceptedStrings;

	/**
	 * Accepts only the characters of the mask.
	 * @param mask the characters accepted
	 */
	public MaskCharDocument(String mask) {
		this.mask = mask;
	}

	/**
	 * Accepts any character up to the given length.
	 * @param maxLength highest number of characters
	 */
	public MaskCharDocument(int maxLength) {
		this(ANY, maxLength);
	}

	/**
	 * Accepts the characters of a type up to the given length.
	 * @param type {@link #ANY} or {@link #HEX}
	 * @param maxLength highest number of characters; negative for no limit
	 */
	public MaskCharDocument(int type, int maxLength) {
		this(type, null, maxLength);
	}

	/**
	 * Accepts the characters of a type (or of the mask for {@link #MASK}) up to the given length.
	 * @param type {@link #ANY}, {@link #MASK} or {@link #HEX}
	 * @param mask characters accepted with type {@link #MASK}
	 * @param maxLength highest number of characters; negative for no limit
	 */
	public MaskCharDocument(int type, String mask, int maxLength) {
		this.maxLength = maxLength;
		if (type == HEX) {
			this.mask = HEX_CHARS;
		} else if (type == MASK) {
			this.mask = mask;
		} else {
			this.mask = null;
		}
	}

	/**
	 * @param inverted true to accept every character except those of the mask
	 */
	public void setMaskInverted(boolean inverted) {
		this.maskInverted = inverted;
	}

	/**
	 * @param strings whole strings accepted besides the mask (while typed, their beginnings too)
	 */
	public void setAcceptedStrings(String[] strings) {
		this.acceptedStrings = strings;
	}

	/**
	 * @param c a character
	 * @return true if the mask lets it in
	 */
	protected boolean isLegalChar(char c) {
		if (mask == null) {
			return true;
		}
		boolean inMask = mask.indexOf(c) >= 0;
		return maskInverted ? !inMask : inMask;
	}

	/**
	 * @param text a full text
	 * @return true if it is an accepted string or the beginning of one
	 */
	protected boolean isAcceptedString(String text) {
		if (acceptedStrings == null) {
			return false;
		}
		for (int i = 0; i < acceptedStrings.length; i++) {
			if (acceptedStrings[i] != null && acceptedStrings[i].toLowerCase().startsWith(text.toLowerCase())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Inserts the text without checking it.
	 * @param offs the offset
	 * @param str the text
	 * @param a the attributes
	 * @throws BadLocationException for a bad offset
	 */
	protected void insertUnchecked(int offs, String str, AttributeSet a) throws BadLocationException {
		super.insertString(offs, str, a);
	}

	/**
	 * Inserts the text if every character passes the mask and the length stays within the limit,
	 * or if the result is (the beginning of) an accepted string.
	 */
	public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
		if (str == null) {
			return;
		}
		String current = getText(0, getLength());
		String result = current.substring(0, offs) + str + current.substring(offs);
		if (isAcceptedString(result)) {
			super.insertString(offs, str, a);
			return;
		}
		boolean legal = maxLength < 0 || result.length() <= maxLength;
		for (int i = 0; legal && i < str.length(); i++) {
			legal = isLegalChar(str.charAt(i));
		}
		if (!legal) {
			Toolkit.getDefaultToolkit().beep();
			return;
		}
		super.insertString(offs, str, a);
	}
}
