package com.netaphor.snmp;

/**
 * Stand-in for the com.netaphor.snmp GenericAddress: an IP address with an optional ":port"
 * (port 162 when none is given).
 */
public class GenericAddress
{
	private final String host;
	private final int port;

	/** An address "a.b.c.d" or "a.b.c.d:port". */
	public GenericAddress(String address)
	{
		int i = address.lastIndexOf(':');
		if (i > 0 && address.indexOf(':') == i)
		{
			host = address.substring(0, i);
			port = Integer.parseInt(address.substring(i + 1));
		}
		else
		{
			host = address;
			port = 162;
		}
	}

	/** The host part. */
	public String getHost()
	{
		return host;
	}

	/** The port. */
	public int getPort()
	{
		return port;
	}

	/** host:port */
	public String toString()
	{
		return host + ":" + port;
	}
}
