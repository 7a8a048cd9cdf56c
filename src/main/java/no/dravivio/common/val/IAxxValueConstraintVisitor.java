package no.dravivio.common.val;

/**
 * Visitor over the constraint types (see AxxValueConstraint.accept).
 */
public interface IAxxValueConstraintVisitor
{
	/** Visits an enumeration constraint. */
	void visit(AxxEnumConstraint con);

	/** Visits a string enumeration constraint. */
	void visit(AxxStringEnumConstraint con);

	/** Visits a string constraint. */
	void visit(AxxStringConstraint con);

	/** Visits an integer constraint. */
	void visit(AxxIntConstraint con);

	/** Visits a MOID enumeration constraint. */
	void visit(AxxMOIDEnumConstraint con);

	/** Visits any other constraint. */
	void visit(AxxValueConstraint con);
}
