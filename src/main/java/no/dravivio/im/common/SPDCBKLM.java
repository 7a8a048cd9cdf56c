package no.dravivio.im.common;

import no.dravivio.common.val.AxxValue;

/**
 * The address of a termination point in the SDH multiplex structure, as its text
 * (the S.P.D.C.B.K.L.M indexes, for example "1.1.1.1.1.1.1.1"); the all-zero address
 * "0/0/0.0.0.0.0.0" is no address.
 */
public class SPDCBKLM extends AxxValue {

	private static final long serialVersionUID = 1L;

	/** The empty address. */
	public static final SPDCBKLM EMPTY = new SPDCBKLM("0/0/0.0.0.0.0.0");

	private String value;

	/**
	 * @param value the address text
	 */
	public SPDCBKLM(String value) {
		this.value = value == null ? "" : value.trim();
	}

	/** {@inheritDoc} */
	public Object getValue() {
		return value;
	}

	/** {@inheritDoc} */
	public void setValue(String val) {
		value = val == null ? "" : val.trim();
	}
}
