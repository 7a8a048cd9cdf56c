/*
 * Adds a step grid to a double range constraint: a value is legal only when the parent range
 * accepts it and its distance from the minimum is a whole number of steps. createValue makes
 * AxxStepDouble values bound to this constraint id, and getLimitationDescription builds tooltip
 * text from the bounds and step. The mandatory flag is stored and exposed but not consulted in
 * this class.
 */
package no.dravivio.common.val;

import java.math.BigDecimal;

public class AxxDoubleStepConstraint extends AxxDoubleConstraint
{
	private static final long serialVersionUID = -4223730943265886966L;

    @Override
    public AxxValue createValue(Object defaultValue)
    {
        AxxStepDouble value = new AxxStepDouble(getConstraintId());
        if(defaultValue != null)
        {
            // A non-Number default throws ClassCastException.
            value.setValue((Number)defaultValue);
        }
        return value;
    }
	
	/**
	 * With the default step of 1.0 and a minimum of 0, only whole numbers pass isLegal.
	 */
	private double stepSize = 1.0d;
	
    private boolean mantadory = true;
    
	public AxxDoubleStepConstraint(String cid)
	{
		super(cid);
	}

    public AxxDoubleStepConstraint(String cid, Boolean mantadorySteps)
    {
        super(cid);
        mantadory = mantadorySteps;
    }

    public boolean isMantadoryStepSize()
    {
        return mantadory;
    }

	public double getStepSize()
	{
		return stepSize;
	}
	
	public void setStepSize(double stepSize)
	{
		this.stepSize = stepSize;
	}
	
	/**
	 * Works on con, not on this; the range is applied first, so a bad step string throws after
	 * con's bounds are already set.
	 */
	public void parseDoubleConstraint(AxxDoubleStepConstraint con, String str, String step) throws NumberFormatException
	{
		AxxDoubleConstraint.parseDoubleConstraint(con, str);
		
		con.setStepSize(Double.parseDouble(step));
	}
	
	/**
	 * 
	 * @param val
	 * @return the legality of the value.
	 */
	@Override
	public boolean isLegal(double val)
	{
		boolean result = false;
		if(super.isLegal(val))
		{
			BigDecimal remainder = null;
			try
			{
				// Going through Double.toString keeps short decimals exact; e.g. min 0.5, step
				// 0.25: 1.25 gives 0.75 remainder 0, legal, while 1.3 gives 0.8 remainder 0.05,
				// illegal.
				BigDecimal valueBig = new BigDecimal(Double.toString(val));
				BigDecimal baseValue = new BigDecimal(Double.toString(getMinValue()));
				BigDecimal step = new BigDecimal(Double.toString(stepSize));
				
				// A step of zero makes remainder throw ArithmeticException, which is caught and
				// reported as illegal.
				remainder = valueBig.subtract(baseValue).remainder(step);
				
				if(remainder.compareTo(new BigDecimal(0)) == 0)
				{
					result = true;
				}
			}
			catch(ArithmeticException e)
			{
				result = false;
			}
		}
		return result;
	}

	/**
	 * @param value
	 * @return the default value if one is set, otherwise the given value.
	 */
	@Override
	double getLegalValue(double value)
	{
		// A set default, which must be an AxxDouble, replaces the given value whatever it is.
		AxxDouble def = (AxxDouble) this.getDefaultValue();
		if(def != null)
		{
			value = def.doubleValue();
		}
		
		return value;
	}
	
	/**
	 * 
	 * @return a description of this AxxDoubleConstraint
	 */
	public String getLimitationDescription()
	{
		String constraintTooltip = null;
		double min = getMinValue();
		double max = getMaxValue();
		
		// A bound equal to -1 is treated as unset; min 2 and max 8 give "Legal values: 2.0..8.0".
		if (min != -1 && max != -1 && min != max)
		{
			constraintTooltip = "Legal values: " + min + ".." + max;
		} 
		else if (min != -1 && max != -1 && min == max)
		{
			constraintTooltip = "Legal values: " + min;
		} 
		else if (min != -1)
		{
			constraintTooltip = "Minimum legal values " + min;
		} 
		else if (max != -1)
		{
			constraintTooltip = "Maximum legal values " + max;
		}
		
		// Steps of 1 or less are never mentioned, so with no bounds and such a step the result is
		// null; with no bounds and step 5 it is "in steps of 5.0".
		if (stepSize > 1)
		{
			constraintTooltip = (constraintTooltip == null ? "" : constraintTooltip + ", ") + "in steps of " + stepSize;
		}
		
		return constraintTooltip;
	}
}
