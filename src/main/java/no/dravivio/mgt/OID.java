package no.dravivio.mgt;

import java.io.Serializable;

/**
 * Object id of a managed object: the part of a {@link MOID} that names the object within its class.
 */
public class OID implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String id;

	/**
	 * Creates an object id.
	 * @param id the id text
	 */
	public OID(String id) {
		this.id = id;
	}

	/**
	 * @return the id text
	 */
	public String getId() {
		return id;
	}

	/** {@inheritDoc} */
	public boolean equals(Object o) {
		return o instanceof OID && id.equals(((OID) o).id);
	}

	/** {@inheritDoc} */
	public int hashCode() {
		return id.hashCode();
	}

	/** {@inheritDoc} */
	public String toString() {
		return id;
	}
}
