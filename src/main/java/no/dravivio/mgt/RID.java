package no.dravivio.mgt;

/**
 * Resource id of a managed object: the resource (a network element, or the server database "DBResource") that holds it.
 */
public class RID extends TextId {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates a resource id.
	 * @param id the id text
	 */
	public RID(String id) {
		super(id);
	}
}
