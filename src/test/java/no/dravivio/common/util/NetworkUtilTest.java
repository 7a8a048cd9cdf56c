package no.dravivio.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;

/**
 * The local address towards a host is the one a TCP connection to it leaves from; a host that
 * refuses the connection gives none.
 */
public class NetworkUtilTest
{
	@Test(timeout = 10000)
	public void givesTheLocalAddressTowardsAListeningHostAndNoneWhenRefused() throws Exception
	{
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		int port = server.getLocalPort();
		assertEquals("127.0.0.1", NetworkUtil.getLocalAddress("127.0.0.1", port));
		server.close();
		assertNull(NetworkUtil.getLocalAddress("127.0.0.1", port));
	}
}
