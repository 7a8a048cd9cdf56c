package no.dravivio.mgt;

/**
 * Object id of a managed object: the part of a {@link MOID} that names the object within its class.
 */
public class OID extends TextId {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates an object id.
	 * @param id the id text
	 */
	public OID(String id) {
		super(id);
	}
}
