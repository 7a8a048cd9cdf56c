/*
 * Fixed set of transmission layer rates, each pairing a numeric code with a display label; the
 * private constructor leaves the five constants as the only instances this class creates.
 */
package no.dravivio.mgt.notification;

import java.io.Serializable;

/**
 * Transmission layer rate that an alarm concerns.
 */
public final class LayerRate implements Serializable
{
	private static final long serialVersionUID = 1L;

	/** No layer. */
	public static final LayerRate LR_Not_Applicable = new LayerRate(1, "Not applicable");
	/** TU12/VC12. */
	public static final LayerRate LR_TU12_VC12 = new LayerRate(11, "TU12/VC12");
	/** TU3/VC3. */
	public static final LayerRate LR_TU3_VC3 = new LayerRate(13, "TU3/VC3");
	/** AU4/VC4. */
	public static final LayerRate LR_AU4_VC4 = new LayerRate(15, "AU4/VC4");
	/** Encapsulation layer. */
	public static final LayerRate LR_Encapsulation = new LayerRate(99, "Encapsulation");

	/**
	 * Numeric code returned by value(), for example 15 for LR_AU4_VC4.
	 */
	private final int value;
	private final String label;

	private LayerRate(int value, String label)
	{
		this.value = value;
		this.label = label;
	}

	/** @return the code */
	public int value()
	{
		return value;
	}

	@Override
	public String toString()
	{
		// String conversion shows the label rather than the code, so LR_TU12_VC12 prints as
		// TU12/VC12.
		return label;
	}
}
