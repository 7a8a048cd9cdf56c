package no.dravivio.mgt;

/**
 * An attribute list that belongs to one managed object (a table row, a query result, a change).
 */
public class MoAttributeList extends AttributeList {

	private static final long serialVersionUID = 1L;

	private final MOID moid;

	/**
	 * Creates an empty list for an object.
	 * @param moid the object
	 */
	public MoAttributeList(MOID moid) {
		this.moid = moid;
	}

	/**
	 * @return the object the attributes belong to
	 */
	public MOID getMOID() {
		return moid;
	}

	/**
	 * @return this list
	 */
	public AttributeList getAttributeList() {
		return this;
	}
}
