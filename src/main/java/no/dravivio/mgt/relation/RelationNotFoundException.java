package no.dravivio.mgt.relation;

/**
 * Thrown when a relation or role asked for does not exist.
 */
public class RelationNotFoundException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * @param message what was not found
	 */
	public RelationNotFoundException(String message) {
		super(message);
	}
}
