package no.dravivio.mgt;

import java.io.Serializable;

/**
 * The unit of an attribute value (for example "dBm" or "ms").
 */
public class AxxUnit implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;

	/**
	 * @param name the unit text
	 */
	public AxxUnit(String name) {
		this.name = name;
	}

	/** {@inheritDoc} */
	public String toString() {
		return name;
	}
}
