package no.dravivio.mgt;

import java.io.Serializable;

/**
 * An id given by its text; equal to an id of the same class and text.
 */
public abstract class TextId implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String id;

	/**
	 * @param id the id text
	 */
	protected TextId(String id) {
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
		return o != null && o.getClass() == getClass() && id.equals(((TextId) o).id);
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
