package no.dravivio.mgt;

import java.io.Serializable;

/**
 * Resource id of a managed object: the resource (a network element, or the server database "DBResource") that holds it.
 */
public class RID implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String id;

	/**
	 * Creates a resource id.
	 * @param id the id text
	 */
	public RID(String id) {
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
		return o instanceof RID && id.equals(((RID) o).id);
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
