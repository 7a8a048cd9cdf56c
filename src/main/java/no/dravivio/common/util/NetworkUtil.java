package no.dravivio.common.util;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * General utility functions for network handling and queries.
 *
 */
public class NetworkUtil {

	/** Address or interface to use for SNMP traffic.
	 * Empty by default; may be set to a network
	 * address (ie. 203.0.113.10) or an explicit
	 * network iface reference (ie. "eth0").
	 */
	private static String localAddressForSnmpTraffic = "";
	
	/**
	 * Finds the local address the OS uses to reach remoteAddress by opening a TCP connection with
	 * a 3 s timeout. Returns null on any IOException, including an unknown host or a refused port.
	 */
	public static String getLocalAddress(String remoteAddress, int port) {
		try {
			Socket s = new Socket();
			InetAddress remote = InetAddress.getByName(remoteAddress);
			s.connect(new InetSocketAddress(remote, port), 3000);
			String a = s.getLocalAddress().getHostAddress();
			s.close();
			return a;
		} catch (IOException e) {
			return null;
		}
	}
	
	public static void setLocalAddressForSnmpTraffic(String address)
	{
		localAddressForSnmpTraffic = address;
	}
	
	public static String getLocalAddressForSnmpTraffic()
	{
		return localAddressForSnmpTraffic;
	}
}
