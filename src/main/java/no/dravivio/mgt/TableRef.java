package no.dravivio.mgt;

/**
 * An attribute value that refers to a table object (whose rows are managed objects).
 */
public class TableRef extends AttRef {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates a reference to a table.
	 * @param moid the table object
	 */
	public TableRef(MOID moid) {
		super(moid);
	}
}
