package no.dravivio.common.val;

/**
 * Integer business key that also refers to the MOID (as text) of the object it names.
 * Its constraint is an AxxIntSearchConstraint.
 */
public class AxxSearchInteger extends AxxInteger
{
	private static final long serialVersionUID = 1L;

	private String moid;

	/** Creates a value with the given constraint. */
	public AxxSearchInteger(long value, AxxIntSearchConstraint constraint)
	{
		super(value, constraint);
	}

	/**
	 * @return the MOID text of the referred object, or null
	 */
	public String getMoid()
	{
		return moid;
	}

	/**
	 * @param moid MOID text of the referred object
	 */
	public void setMoid(String moid)
	{
		this.moid = moid;
	}
}
