package com.netaphor.snmp;

/**
 * Stand-in for the com.netaphor.snmp CommunityTarget: where and how a message is sent.
 */
public class CommunityTarget
{
	private GenericAddress address;
	private int retries;
	private long timeout = 1000;
	private OctetString community = new OctetString("public");
	private int version;

	/** A target without an address (for encoding only). */
	public CommunityTarget()
	{
	}

	/** A target at an address. */
	public CommunityTarget(GenericAddress address)
	{
		this.address = address;
	}

	/** The address. */
	public GenericAddress getAddress()
	{
		return address;
	}

	/** Number of retries. */
	public void setRetries(int retries)
	{
		this.retries = retries;
	}

	/** Number of retries. */
	public int getRetries()
	{
		return retries;
	}

	/** Timeout in milliseconds. */
	public void setTimeout(long timeout)
	{
		this.timeout = timeout;
	}

	/** Timeout in milliseconds. */
	public long getTimeout()
	{
		return timeout;
	}

	/** The community as text. */
	public void setCommunity(String community)
	{
		this.community = new OctetString(community == null ? "" : community);
	}

	/** The community. */
	public void setCommunity(OctetString community)
	{
		this.community = community;
	}

	/** The community. */
	public OctetString getCommunity()
	{
		return community;
	}

	/** SNMP version: 0 for v1. */
	public void setVersion(int version)
	{
		this.version = version;
	}

	/** SNMP version: 0 for v1. */
	public int getVersion()
	{
		return version;
	}
}
