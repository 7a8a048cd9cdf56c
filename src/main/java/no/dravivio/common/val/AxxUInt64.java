package no.dravivio.common.val;

import java.math.BigInteger;

/**
 * Unsigned 64 bit value with an optional AxxUInt64Constraint.
 */
public class AxxUInt64 extends AxxValue
{
	private static final long serialVersionUID = 1L;

	private BigInteger value;

	/** Creates a value without a constraint. */
	public AxxUInt64(BigInteger value)
	{
		this.value = value;
	}

	/** Creates a value with the given constraint (may be null). */
	public AxxUInt64(BigInteger value, AxxUInt64Constraint constraint)
	{
		super(constraint);
		this.value = value;
	}

	/** @return the value */
	public BigInteger value()
	{
		return value;
	}

	/** @return the value */
	public Object getValue()
	{
		return value;
	}

	/**
	 * Sets the value.
	 * @param val number
	 */
	public void setValue(BigInteger val)
	{
		value = val;
	}

	/** {@inheritDoc} */
	public void setValue(String val)
	{
		value = AxxUInt64Constraint.parseUInt64(val);
	}
}
