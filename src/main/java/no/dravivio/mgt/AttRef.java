package no.dravivio.mgt;

import java.io.Serializable;

/**
 * An attribute value that refers to another managed object (a complex attribute).
 */
public class AttRef implements Serializable {

	private static final long serialVersionUID = 1L;

	private MOID moid;

	/**
	 * Creates a reference to nothing.
	 */
	public AttRef() {
	}

	/**
	 * Creates a reference.
	 * @param moid the object referred to
	 */
	public AttRef(MOID moid) {
		setMoid(moid);
	}

	/**
	 * @return the object referred to
	 */
	public MOID getMoid() {
		return moid;
	}

	/**
	 * @param moid the object referred to
	 */
	public void setMoid(MOID moid) {
		this.moid = moid;
	}

	/** {@inheritDoc} */
	public boolean equals(Object o) {
		return o != null && o.getClass() == getClass()
				&& (moid == null ? ((AttRef) o).moid == null : moid.equals(((AttRef) o).moid));
	}

	/** {@inheritDoc} */
	public int hashCode() {
		return moid == null ? 0 : moid.hashCode();
	}

	/** {@inheritDoc} */
	public String toString() {
		return String.valueOf(moid);
	}
}
