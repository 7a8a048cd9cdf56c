package com.netaphor.snmp;

import java.io.IOException;

import org.snmp4j.Snmp;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * Stand-in for the com.netaphor.snmp Session: sends SNMP messages over UDP through snmp4j.
 */
public class Session
{
	/** A session. */
	public Session()
	{
	}

	/**
	 * Sends a v1 trap to the target's address.
	 *
	 * @param trap the trap
	 * @param target address, community, retries and timeout
	 * @throws IOException when it cannot be sent
	 */
	public void sendTrap(TrapPDU trap, CommunityTarget target) throws IOException
	{
		GenericAddress a = target.getAddress();
		org.snmp4j.CommunityTarget<UdpAddress> t = new org.snmp4j.CommunityTarget<UdpAddress>(
			new UdpAddress(a.getHost() + "/" + a.getPort()), target.getCommunity());
		t.setVersion(target.getVersion() == 0 ? SnmpConstants.version1 : target.getVersion());
		t.setRetries(target.getRetries());
		t.setTimeout(target.getTimeout());
		Snmp snmp = new Snmp(new DefaultUdpTransportMapping());
		try
		{
			snmp.send(Message.toSnmp4j(trap), t);
		}
		finally
		{
			snmp.close();
		}
	}
}
