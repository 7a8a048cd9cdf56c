/*
 * Spinner number model that mirrors the minimum, maximum, step and current value as integers in
 * thousandths. Stepping, validation and snapping of Double values then run in whole-number
 * arithmetic, which avoids the error that builds up when floating-point steps are added
 * repeatedly. Every setter and getValue refresh these integer mirrors. getNextValue and
 * getPreviousValue step intValue and convert the result back by dividing by SCALE. Long and other
 * non-Double values fall through to the standard stepping.
 */
package no.dravivio.client.gui.spinner;

import javax.swing.SpinnerNumberModel;

public class AxxSpinnerNumberModel extends SpinnerNumberModel
{
    /**
     * Resolution of the integer mirrors is three decimal places, so finer steps are rounded away;
     * a step of 0.0004 becomes 0.
     */
    private final static double SCALE = 1000;

    private int intMin, intMax, intValue;
    private int intStep;
    /**
     * Set once any Double passes through setValue and never cleared; parseValue uses it to accept
     * decimal text even when the current value is a Long.
     */
    private boolean doubleValue;

    public AxxSpinnerNumberModel()
    {
        this(new Long(0), new Long(0), new Long(100), new Long(1));
    }

    public AxxSpinnerNumberModel(Number value, Comparable minimum, Comparable maximum, Number stepSize)
    {
        // The superclass stores the arguments; calling the overridden setters again fills the
        // integer mirrors, and setValue runs last so the doubleValue flag follows the initial
        // value.
        super(value, minimum, maximum, stepSize);

        setMinimum(minimum);
        setMaximum(maximum);
        setStepSize(stepSize);
        setValue(value);
    }

    public Object getNextValue()
    {
        // Reading the value refreshes intValue, so stepping starts from the current value.
        Number value = (Number) getValue();
        if (value instanceof Double)
        {
            // Example: value 0.1 and step 0.1 give 100 + 100 = 200, returned as 0.2. Past the
            // maximum the result clamps to the maximum instead of returning null.
            int next = intValue + intStep;
            if (next > intMax)
                next = intMax;

            intValue = next;

            double tmp = (double) next / SCALE;
            return new Double(tmp);
        }

        return super.getNextValue();
    }

    public Object getPreviousValue()
    {
        Number value = (Number) getValue();
        if (value instanceof Double)
        {
            // Mirror of getNextValue, clamping at the minimum.
            int next = intValue - intStep;
            if (next < intMin)
                next = intMin;

            intValue = next;

            double tmp = (double) next / SCALE;
            return new Double(tmp);
        }

        return super.getPreviousValue();
    }

    public boolean isValid()
    {
        return isValid(((Number) getValue()).doubleValue());
    }

    public boolean isValid(double val)
    {
        // Valid means inside the range and either on an end or on the grid min + k * step.
        // Example: with min 0 and step 0.25, the value 0.5 gives 500 = 2 * 250 and passes, while
        // 0.6 gives 600 and fails.
        int value = (int) Math.round(val * SCALE);
        if (value < intMin || value > intMax)
            return false;
        else if (value != intMax && value != intMin)
        {
            double range = (intMax - intMin) / intStep;
            int tmp = 0;
            for (int i = 0; i <= range; i++)
            {
                tmp = intMin + intStep * i;
                if (tmp == value)
                    return true;
            }

            return false;
        }
        return true;
    }

    public Object getNearestValidNumber(int dir)
    {
        Number val = (Number) getValue();
        intValue = (int) Math.round(val.doubleValue() * SCALE);
        int newVal = intMin;
        if (intValue > intMax)
            newVal = intMax;
        else if (intValue < intMin)
            newVal = intMin;
        else
        {
            int i = 0;
            // Walks up from the minimum to the largest grid point that is not above the value or
            // the maximum. A positive dir then rounds an off-grid value up one step, if that stays
            // within the maximum. Example: min 0, step 0.25 and value 0.6 give 0.5, or 0.75 with
            // dir 1.
            while (newVal + intStep <= intValue && newVal + intStep <= intMax)
            {
                newVal += intStep;
                i++;
            }

            if (dir > 0 && newVal < intValue && newVal + intStep <= intMax)
            {
                newVal += intStep;
            }

        }

        intValue = newVal;

        double tmp = (double) newVal / SCALE;

        // The result keeps the current value's type; a Long is truncated, and any other type is
        // returned unchanged.
        if (val instanceof Double)
            return new Double(tmp);
        else if (val instanceof Long)
            return new Long((long) tmp);

        return val;
    }

    public Object parseValue(String value)
    {
        Object val = getValue();
        // A comma is read as a decimal point, so "1,5" becomes 1.5; unparsable text throws
        // NumberFormatException from the Double or Long constructor.
        if (val instanceof Double || (doubleValue && (value.indexOf('.') != -1 || value.indexOf(',') != -1)))
            return new Double(value.replace(',', '.'));
        else if (val instanceof Long)
            return new Long(value);

        return val;
    }

    // ------------------------------------------------------------------------------------------------------
    // intValue is set here. 1000 * chosen value
    public Object getValue()
    {
        Object val = super.getValue();
        // Every read refreshes intValue, which getNextValue and getPreviousValue step from.
        intValue = (int) Math.round(((Number) val).doubleValue() * SCALE);

        return val;
    }

    public void setStepSize(Number stepSize)
    {
        super.setStepSize(stepSize);
        intStep = (int) Math.round(stepSize.doubleValue() * SCALE);
    }

    public void setMinimum(Comparable minimum)
    {
        super.setMinimum(minimum);
        intMin = (int) Math.round(((Number) minimum).doubleValue() * SCALE);
    }

    public void setMaximum(Comparable maximum)
    {
        super.setMaximum(maximum);
        intMax = (int) Math.round(((Number) maximum).doubleValue() * SCALE);
    }

    // intValue is set here
    public void setValue(Object value)
    {
        if (value instanceof Double)
            doubleValue = true;

        super.setValue(value);
        intValue = (int) Math.round(((Number) value).doubleValue() * SCALE);
    }

}
