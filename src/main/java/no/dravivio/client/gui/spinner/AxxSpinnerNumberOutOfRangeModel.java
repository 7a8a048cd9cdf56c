package no.dravivio.client.gui.spinner;

/**
 * Number model whose current value may lie outside its bounds (e.g. a value read from equipment
 * that breaks the constraint); stepping brings it back inside.
 */
public class AxxSpinnerNumberOutOfRangeModel extends AxxSpinnerNumberModel {

	private static final long serialVersionUID = 1L;

	/**
	 * @param value the current value, also outside the bounds
	 * @param minimum the lowest value
	 * @param maximum the highest value
	 * @param stepSize the step
	 */
	public AxxSpinnerNumberOutOfRangeModel(Number value, Comparable minimum, Comparable maximum, Number stepSize) {
		super(inside(value, minimum, maximum), minimum, maximum, stepSize);
		setValue(value);
	}

	/** The value moved inside the bounds, of the same number class. */
	private static Number inside(Number value, Comparable minimum, Comparable maximum) {
		double v = value.doubleValue();
		double min = ((Number) minimum).doubleValue();
		double max = ((Number) maximum).doubleValue();
		if (v < min) {
			return (Number) minimum;
		}
		if (v > max) {
			return (Number) maximum;
		}
		return value;
	}

	/**
	 * The next value; from below the minimum it is the minimum, above the maximum null.
	 */
	public Object getNextValue() {
		Number v = (Number) getValue();
		if (v.doubleValue() < ((Number) getMinimum()).doubleValue()) {
			return getMinimum();
		}
		if (v.doubleValue() > ((Number) getMaximum()).doubleValue()) {
			return getMaximum();
		}
		return super.getNextValue();
	}

	/**
	 * The previous value; from above the maximum it is the maximum.
	 */
	public Object getPreviousValue() {
		Number v = (Number) getValue();
		if (v.doubleValue() > ((Number) getMaximum()).doubleValue()) {
			return getMaximum();
		}
		if (v.doubleValue() < ((Number) getMinimum()).doubleValue()) {
			return getMinimum();
		}
		return super.getPreviousValue();
	}
}
