package no.dravivio.common.val;

/**
 * A set of value constraints, looked up by constraint id.
 */
public interface ConstraintRepository
{
	/**
	 * @param id constraint id
	 * @return the constraint (an AxxValueConstraint), or null
	 */
	Object getConstraint(String id);
}
