package no.dravivio.common.val;

import java.io.ByteArrayOutputStream;

/**
 * Byte string value; its text form is hex bytes separated by spaces ("0A FF 00").
 */
public class ByteArray extends AxxValue
{
	private static final long serialVersionUID = 1L;

	private byte[] value;
	private AxxValueConstraint dynamicConstraint;

	/** Creates an empty byte string. */
	public ByteArray()
	{
		value = new byte[0];
	}

	/** Creates a byte string from hex text (whitespace between bytes is ignored). */
	public ByteArray(String hex)
	{
		setValue(hex);
	}

	/** Creates a byte string with the given constraint (may be null). */
	public ByteArray(byte[] value, ByteArrayConstraint constraint)
	{
		super(constraint);
		this.value = value == null ? new byte[0] : value.clone();
	}

	/** @return number of bytes */
	public int length()
	{
		return value.length;
	}

	/** @return the bytes */
	public byte[] byteValue()
	{
		return value.clone();
	}

	/** @return the bytes */
	public Object getValue()
	{
		return byteValue();
	}

	/** Sets the bytes from hex text; a group of one digit counts as one byte. */
	public void setValue(String hex)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		String[] groups = hex == null ? new String[0] : hex.trim().split("\\s+");
		for (String g : groups)
		{
			if (g.length() % 2 == 1)
			{
				g = "0" + g;
			}
			for (int i = 0; i + 1 < g.length(); i += 2)
			{
				out.write(Integer.parseInt(g.substring(i, i + 2), 16));
			}
		}
		value = out.toByteArray();
	}

	/**
	 * @return a constraint that the value itself carries (e.g. from the server), or null
	 */
	public AxxValueConstraint getDynamicConstraint()
	{
		return dynamicConstraint;
	}

	@Override
	public boolean equals(Object o)
	{
		return o instanceof ByteArray && java.util.Arrays.equals(value, ((ByteArray) o).value);
	}

	@Override
	public int hashCode()
	{
		return java.util.Arrays.hashCode(value);
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < value.length; i++)
		{
			if (i > 0)
			{
				sb.append(' ');
			}
			sb.append(String.format("%02X", value[i] & 0xff));
		}
		return sb.toString();
	}
}
