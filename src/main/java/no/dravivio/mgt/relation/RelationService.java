package no.dravivio.mgt.relation;

import no.dravivio.mgt.MOID;

/**
 * The relation service of the management server: finds objects related to an object
 * (for example the children of a parent).
 */
public interface RelationService {

	/**
	 * Finds the objects that stand in a relation to an object.
	 * @param relation relation name, or "*" for any
	 * @param role the role of the given object (for example "parent")
	 * @param moid the given object
	 * @param otherRole the role of the objects looked for (for example "child")
	 * @param classFilter class name of the objects looked for, or "*" for any
	 * @return the objects found
	 * @throws RelationNotFoundException when the relation or role is unknown
	 */
	RelationResult[] getReferencedMBeans(String relation, String role, MOID moid, String otherRole, String classFilter)
			throws RelationNotFoundException;
}
