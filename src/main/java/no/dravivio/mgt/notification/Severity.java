package no.dravivio.mgt.notification;

import java.io.Serializable;

/**
 * Alarm severity: 0 indeterminate, 1 critical, 2 major, 3 minor, 4 warning, 5 cleared.
 */
public final class Severity implements Serializable
{
	private static final long serialVersionUID = 1L;

	private static final String[] LABELS = { "Indeterminate", "Critical", "Major", "Minor", "Warning", "Cleared" };
	private static final Severity[] VALUES = new Severity[LABELS.length];

	static
	{
		for (int i = 0; i < VALUES.length; i++)
		{
			VALUES[i] = new Severity(i);
		}
	}

	private final int value;

	private Severity(int value)
	{
		this.value = value;
	}

	/**
	 * @param value code 0..5
	 * @return the severity
	 * @throws IllegalArgumentException for an unknown code
	 */
	public static Severity from_int(int value)
	{
		if (value < 0 || value >= VALUES.length)
		{
			throw new IllegalArgumentException("Unknown severity " + value);
		}
		return VALUES[value];
	}

	/** @return the code */
	public int value()
	{
		return value;
	}

	private Object readResolve()
	{
		return VALUES[value];
	}

	@Override
	public String toString()
	{
		return LABELS[value];
	}
}
