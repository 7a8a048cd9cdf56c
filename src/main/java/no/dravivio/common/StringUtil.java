package no.dravivio.common;

/**
 * String helpers.
 */
public class StringUtil
{
	private StringUtil()
	{
	}

	/**
	 * The part after the n-th occurrence of a character; "" when there are fewer.
	 * E.g. substringFrom("/a/b", '/', 1) is "a/b".
	 */
	public static String substringFrom(String s, char c, int n)
	{
		int pos = nth(s, c, n);
		return pos < 0 ? "" : s.substring(pos + 1);
	}

	/**
	 * The part before the n-th occurrence of a character; the whole string when there are fewer.
	 * E.g. substring("a/b", '/', 1) is "a".
	 */
	public static String substring(String s, char c, int n)
	{
		int pos = nth(s, c, n);
		return pos < 0 ? s : s.substring(0, pos);
	}

	private static int nth(String s, char c, int n)
	{
		int pos = -1;
		for (int i = 0; i < n; i++)
		{
			pos = s.indexOf(c, pos + 1);
			if (pos < 0)
				return -1;
		}
		return pos;
	}
}
