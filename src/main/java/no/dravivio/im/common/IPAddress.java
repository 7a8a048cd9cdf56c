package no.dravivio.im.common;

import no.dravivio.common.val.AxxValue;

/**
 * An IPv4 address value in dotted form, for example "10.0.0.1".
 */
public class IPAddress extends AxxValue {

	private static final long serialVersionUID = 1L;

	private String value;

	/**
	 * @param value the address text
	 */
	public IPAddress(String value) {
		this.value = value;
	}

	/**
	 * @param text any text
	 * @return true when it is an IPv4 address in dotted form
	 */
	public static boolean validate(String text) {
		if (text == null) {
			return false;
		}
		String[] parts = text.split("\\.", -1);
		if (parts.length != 4) {
			return false;
		}
		for (int i = 0; i < 4; i++) {
			if (parts[i].length() == 0 || parts[i].length() > 3) {
				return false;
			}
			for (int j = 0; j < parts[i].length(); j++) {
				if (!Character.isDigit(parts[i].charAt(j))) {
					return false;
				}
			}
			if (Integer.parseInt(parts[i]) > 255) {
				return false;
			}
		}
		return true;
	}

	/** {@inheritDoc} */
	public Object getValue() {
		return value;
	}

	/** {@inheritDoc} */
	public void setValue(String val) {
		value = val;
	}

	/** {@inheritDoc} */
	public boolean isValid() {
		return validate(value);
	}
}
