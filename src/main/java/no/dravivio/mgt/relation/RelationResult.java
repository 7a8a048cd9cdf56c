package no.dravivio.mgt.relation;

import java.io.Serializable;

import no.dravivio.mgt.MOID;

/**
 * One object found through a relation, and the relation that led to it.
 */
public class RelationResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String relation;

	private final MOID moid;

	/**
	 * @param relation name of the relation
	 * @param moid the object found
	 */
	public RelationResult(String relation, MOID moid) {
		this.relation = relation;
		this.moid = moid;
	}

	/** @return the object found */
	public MOID getMOID() {
		return moid;
	}
}
