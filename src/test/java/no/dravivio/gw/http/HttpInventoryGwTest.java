package no.dravivio.gw.http;

import static org.junit.Assert.*;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;

import no.dravivio.client.startup.BehindLicence;

/**
 * The HTTP inventory gateway that the management server stand-in creates when the program
 * starts: a GET on 127.0.0.1:8100 gives the inventory page from the stand-in's objects, any
 * other method 404.
 */
public class HttpInventoryGwTest
{
	@Test(timeout = 120000)
	public void servesTheInventoryPage() throws Exception
	{
		// The long test timeout leaves room for the whole program to start before the first
		// request.
		BehindLicence.startProgram();
		HttpURLConnection get = (HttpURLConnection) new URL("http://127.0.0.1:8100/").openConnection();
		assertEquals(200, get.getResponseCode());
		assertEquals("text/html", get.getContentType());
		String page = read(get.getInputStream());
		assertTrue(page, page.contains("<h1>Inventory overview</h1>"));
		assertTrue(page, page.contains("<td>10.0.0.0/24</td><td>60 min</td><td>2026-12-01 10:00</td><td>2 elements found</td>"));
		// Each element's name links back to the page with its managed-object id as the moid query
		// parameter.
		assertTrue(page, page.contains("<td><a href=\"/?moid=MOID[no.dravivio.im.tech.device.Device,eqroot,10.0.0.1]\">NE-1</a></td>"
			+ "<td>10.0.0.1</td><td>TN 100</td><td>TN</td><td>slot 1 - STM-4 card<br/>slot 2 - E1 card</td>"));
		assertTrue(page, page.contains(">NE-2</a></td><td>10.0.0.2</td><td>TN 200</td><td>TN</td><td>slot 1 - Ethernet card</td>"));

		// A second connection is needed, as an HttpURLConnection carries a single request.
		HttpURLConnection post = (HttpURLConnection) new URL("http://127.0.0.1:8100/").openConnection();
		post.setRequestMethod("POST");
		post.setDoOutput(true);
		// Closing the output stream sends the POST with an empty body.
		post.getOutputStream().close();
		assertEquals(404, post.getResponseCode());
	}

	/**
	 * Reads the whole body as UTF-8 and closes the stream even when reading fails.
	 */
	private static String read(InputStream in) throws Exception
	{
		try
		{
			return new String(in.readAllBytes(), "UTF-8");
		}
		finally
		{
			in.close();
		}
	}
}
