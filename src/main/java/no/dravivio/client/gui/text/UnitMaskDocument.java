package no.dravivio.client.gui.text;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;

/**
 * Text document for a number followed by its unit ("12.5 dBm"). Only digits, one decimal point and
 * (if allowed) a leading minus sign can be typed; the unit stays after the number and cannot be
 * edited.
 */
public class UnitMaskDocument extends PlainDocument {

	private static final long serialVersionUID = 1L;

	private String suffix;
	private JTextComponent field;
	private boolean allowNegative = false;

	/**
	 * @param unit the unit shown after the number; null or empty for none
	 * @param field the text component showing the document
	 */
	public UnitMaskDocument(String unit, JTextComponent field) {
		this.suffix = (unit == null || unit.length() == 0) ? "" : " " + unit;
		this.field = field;
	}

	/**
	 * @param allow true to accept a leading minus sign
	 */
	public void setAllowNegative(boolean allow) {
		this.allowNegative = allow;
	}

	/**
	 * @param withUnit true to include the unit
	 * @return the text of the document
	 * @throws BadLocationException never in practice
	 */
	public String getText(boolean withUnit) throws BadLocationException {
		String text = getText(0, getLength());
		if (!withUnit && suffix.length() > 0 && text.endsWith(suffix)) {
			text = text.substring(0, text.length() - suffix.length());
		}
		return text;
	}

	private boolean hasSuffix() throws BadLocationException {
		return suffix.length() > 0 && getText(0, getLength()).endsWith(suffix);
	}

	private boolean isLegal(String number) {
		int dots = 0;
		for (int i = 0; i < number.length(); i++) {
			char c = number.charAt(i);
			if (c == '-') {
				if (!allowNegative || i != 0) {
					return false;
				}
			} else if (c == '.') {
				if (++dots > 1) {
					return false;
				}
			} else if (!Character.isDigit(c)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Inserts the text into the number if the number stays legal; a unit at the end of the text is
	 * dropped, and the unit is appended once.
	 */
	public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
		if (str == null) {
			return;
		}
		String number = getText(false);
		String s = str;
		if (suffix.length() > 0 && s.endsWith(suffix.trim())) {
			s = s.substring(0, s.length() - suffix.trim().length()).trim();
		}
		if (offs > number.length()) {
			offs = number.length();
		}
		String result = number.substring(0, offs) + s + number.substring(offs);
		if (!isLegal(result)) {
			Toolkit.getDefaultToolkit().beep();
			return;
		}
		boolean addSuffix = !hasSuffix() && suffix.length() > 0 && result.length() > 0;
		super.insertString(offs, s, a);
		if (addSuffix) {
			super.insertString(getLength(), suffix, a);
			if (field != null && field.getDocument() == this) {
				field.setCaretPosition(offs + s.length());
			}
		}
	}

	/**
	 * Removes characters of the number only; the unit stays while there is a number.
	 */
	public void remove(int offs, int len) throws BadLocationException {
		int numberLength = getText(false).length();
		if (offs >= numberLength) {
			return;
		}
		super.remove(offs, Math.min(len, numberLength - offs));
		if (getText(false).length() == 0 && getLength() > 0) {
			super.remove(0, getLength());
		}
	}
}
