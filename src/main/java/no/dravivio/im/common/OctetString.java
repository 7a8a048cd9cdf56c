package no.dravivio.im.common;

import no.dravivio.common.val.AxxValue;

/**
 * A text value of limited length (an SNMP octet string). Subclasses set their own maximum length.
 */
public class OctetString extends AxxValue {

	private static final long serialVersionUID = 1L;

	/** Maximum length when a subclass sets none. */
	public static final int DEFAULT_MAX_LENGTH = 255;

	private final int maxLength;

	private String value = "";

	/**
	 * Creates an empty value of the default maximum length.
	 */
	public OctetString() {
		this(DEFAULT_MAX_LENGTH);
	}

	/**
	 * Creates an empty value.
	 * @param maxLength the maximum length
	 */
	protected OctetString(int maxLength) {
		this.maxLength = maxLength;
	}

	/** @return the maximum length */
	public int getMaxLength() {
		return maxLength;
	}

	/** @param text the new text */
	public void setStringValue(String text) {
		value = text;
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
		return value != null && value.length() <= maxLength && super.isValid();
	}
}
