package no.dravivio.im.tech.es;

import java.io.Serializable;

/**
 * An L2CP MAC address in the range 01:80:C2:00:00:xx, held as its last byte.
 */
public class L2CPRangeMacAddress implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer value;

	/**
	 * Constructor
	 * @param value the last byte of the address
	 */
	public L2CPRangeMacAddress(Integer value) {
		this.value = value;
	}

	/**
	 * @return the last byte of the address
	 */
	public Integer getValue() {
		return value;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof L2CPRangeMacAddress && String.valueOf(value).equals(String.valueOf(((L2CPRangeMacAddress) o).value));
	}

	@Override
	public int hashCode() {
		return value == null ? 0 : value.hashCode();
	}

	/**
	 * @return the address, e.g. "01:80:C2:00:00:0E"
	 */
	@Override
	public String toString() {
		return String.format("01:80:C2:00:00:%02X", value == null ? 0 : value.intValue());
	}
}
