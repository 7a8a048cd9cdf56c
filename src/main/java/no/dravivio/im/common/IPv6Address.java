package no.dravivio.im.common;

import no.dravivio.common.val.AxxValue;

/**
 * An IPv6 address value in text form, for example "2001:db8::1".
 */
public class IPv6Address extends AxxValue {

	private static final long serialVersionUID = 1L;

	private String value;

	/**
	 * @param value the address text
	 */
	public IPv6Address(String value) {
		this.value = value;
	}

	/**
	 * @param text any text
	 * @return true when it is an IPv6 address (eight hex groups, "::" once for missing groups,
	 *         the last two groups may be an IPv4 address)
	 */
	public static boolean validate(String text) {
		if (text == null || text.indexOf(':') < 0) {
			return false;
		}
		int gap = text.indexOf("::");
		if (gap >= 0 && text.indexOf("::", gap + 1) >= 0) {
			return false;
		}
		String[] groups = text.split(":", -1);
		int count = 0;
		for (int i = 0; i < groups.length; i++) {
			String g = groups[i];
			if (g.length() == 0) {
				continue;
			}
			if (i == groups.length - 1 && g.indexOf('.') >= 0) {
				if (!IPAddress.validate(g)) {
					return false;
				}
				count += 2;
				continue;
			}
			if (g.length() > 4) {
				return false;
			}
			for (int j = 0; j < g.length(); j++) {
				if (Character.digit(g.charAt(j), 16) < 0) {
					return false;
				}
			}
			count++;
		}
		if (gap < 0) {
			if (text.startsWith(":") || text.endsWith(":")) {
				return false;
			}
			return count == 8;
		}
		if ((text.startsWith(":") && gap != 0) || (text.endsWith(":") && !text.endsWith("::"))) {
			return false;
		}
		return count < 8;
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
