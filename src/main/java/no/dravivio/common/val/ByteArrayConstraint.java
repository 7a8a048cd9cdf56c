package no.dravivio.common.val;

/**
 * Length constraint for ByteArray values (in bytes).
 */
public class ByteArrayConstraint extends AxxValueConstraint
{
	private static final long serialVersionUID = 1L;

	private int minBytes;
	private int maxBytes;

	/**
	 * @param cid constraint id
	 * @param minBytes smallest length in bytes
	 * @param maxBytes largest length in bytes
	 */
	public ByteArrayConstraint(String cid, int minBytes, int maxBytes)
	{
		super(cid);
		this.minBytes = minBytes;
		this.maxBytes = maxBytes;
	}

	/** @return smallest length in bytes */
	public int getMinBytes()
	{
		return minBytes;
	}

	/** @return largest length in bytes */
	public int getMaxBytes()
	{
		return maxBytes;
	}

	@Override
	public boolean isValid(AxxValue value)
	{
		if (!(value instanceof ByteArray))
		{
			return true;
		}
		int n = ((ByteArray) value).length();
		return n >= minBytes && n <= maxBytes;
	}

	/**
	 * @param defaultValue hex text or null
	 * @return a byte string of at least the smallest length
	 */
	@Override
	public AxxValue createValue(Object defaultValue)
	{
		if (defaultValue != null)
		{
			ByteArray value = new ByteArray(defaultValue.toString());
			value.setConstraint(this);
			return value;
		}
		return new ByteArray(new byte[minBytes], this);
	}

	@Override
	public String toString()
	{
		return minBytes + ".." + maxBytes + " bytes";
	}
}
