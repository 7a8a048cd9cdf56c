package no.dravivio.im.common;

import no.dravivio.common.val.AxxValue;

/**
 * An address value that may be IPv4 or IPv6.
 */
public class IPv4v6Address extends AxxValue {

	private static final long serialVersionUID = 1L;

	private String value;

	/**
	 * @param value the address text
	 */
	public IPv4v6Address(String value) {
		this.value = value;
	}

	/**
	 * @param text any text
	 * @return true when it is an IPv4 or an IPv6 address
	 */
	public static boolean validate(String text) {
		return IPAddress.validate(text) || IPv6Address.validate(text);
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
