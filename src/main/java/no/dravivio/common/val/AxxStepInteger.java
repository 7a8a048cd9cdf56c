package no.dravivio.common.val;

/**
 * Integer value that moves in steps (see AxxIntStepConstraint).
 */
public class AxxStepInteger extends AxxInteger
{
	private static final long serialVersionUID = 1L;

	/** Creates a value whose constraint is looked up by id. */
	public AxxStepInteger(String constraintId)
	{
		super(constraintId);
	}

	/** Creates a value with the given constraint. */
	public AxxStepInteger(long value, AxxIntStepConstraint constraint)
	{
		super(value, constraint);
	}
}
