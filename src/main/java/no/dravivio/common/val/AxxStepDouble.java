package no.dravivio.common.val;

/**
 * Floating point value that moves in steps (see AxxDoubleStepConstraint).
 */
public class AxxStepDouble extends AxxDouble
{
	private static final long serialVersionUID = 1L;

	/** Creates a value whose constraint is looked up by id. */
	public AxxStepDouble(String constraintId)
	{
		super(constraintId);
	}

	/** Creates a value with the given constraint. */
	public AxxStepDouble(double value, AxxDoubleStepConstraint constraint)
	{
		super(value, constraint);
	}
}
