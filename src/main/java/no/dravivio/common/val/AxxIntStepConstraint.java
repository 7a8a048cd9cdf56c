package no.dravivio.common.val;

/**
 * Integer range constraint with a step size.
 */
public class AxxIntStepConstraint extends AxxIntConstraint
{
	private static final long serialVersionUID = 1L;

	private long stepSize = 1;

	/**
	 * @param cid constraint id
	 * @param min smallest legal value
	 * @param max largest legal value
	 * @param step step size
	 */
	public AxxIntStepConstraint(String cid, long min, long max, long step)
	{
		super(cid, min, max);
		stepSize = step;
	}

	/** @return the step size */
	public long getStepSize()
	{
		return stepSize;
	}

	@Override
	public boolean isLegal(long val)
	{
		return super.isLegal(val) && (stepSize <= 0 || (val - getMinValue()) % stepSize == 0);
	}

	@Override
	public AxxValue createValue(Object defaultValue)
	{
		AxxStepInteger v = new AxxStepInteger(getMinValue(), this);
		if (defaultValue instanceof Number)
		{
			v.setValue((Number) defaultValue);
		}
		return v;
	}
}
