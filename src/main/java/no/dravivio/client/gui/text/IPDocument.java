package no.dravivio.client.gui.text;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;

/**
 * Text document for IPv4 addresses: it accepts only text that is an address or the beginning of
 * one (at most four dot-separated numbers of at most three digits, each up to 255). Several
 * addresses can be allowed, separated by commas.
 */
public class IPDocument extends PlainDocument {

	private static final long serialVersionUID = 1L;

	private JTextComponent field;
	private int addresses;

	/**
	 * @param field the text component showing the document
	 * @param addresses the number of addresses the text may hold (separated by commas)
	 */
	public IPDocument(JTextComponent field, int addresses) {
		this.field = field;
		this.addresses = addresses < 1 ? 1 : addresses;
	}

	/**
	 * @param text a text
	 * @return true if the text is made of addresses (or beginnings of addresses)
	 */
	public boolean isLegal(String text) {
		String[] ips = text.split(",", -1);
		if (ips.length > addresses) {
			return false;
		}
		for (int i = 0; i < ips.length; i++) {
			String[] parts = ips[i].split("\\.", -1);
			if (parts.length > 4) {
				return false;
			}
			for (int j = 0; j < parts.length; j++) {
				String p = parts[j];
				if (p.length() > 3) {
					return false;
				}
				for (int k = 0; k < p.length(); k++) {
					if (!Character.isDigit(p.charAt(k))) {
						return false;
					}
				}
				if (p.length() > 0 && Integer.parseInt(p) > 255) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Inserts the text if the result is still (the beginning of) an address.
	 */
	public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
		if (str == null) {
			return;
		}
		String current = getText(0, getLength());
		String result = current.substring(0, offs) + str + current.substring(offs);
		if (!isLegal(result)) {
			Toolkit.getDefaultToolkit().beep();
			return;
		}
		super.insertString(offs, str, a);
	}
}
