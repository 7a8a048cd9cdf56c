package no.dravivio.gw.http;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Properties;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import no.dravivio.standin.StandInIO;

/**
 * Stand-in for the old single-file NanoHTTPD web server (third-party, no served package), with
 * its Properties-based API, over the JDK's com.sun.net.httpserver. Subclasses answer requests
 * in {@link #serve}.
 */
public class NanoHTTPD
{
	/** The folder of files to serve. */
	public File myFileDir;

	private final HttpServer server;

	/**
	 * Starts listening on a port.
	 *
	 * @param port TCP port
	 * @throws IOException when the port cannot be bound
	 */
	public NanoHTTPD(int port) throws IOException
	{
		server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/", new HttpHandler()
		{
			public void handle(HttpExchange ex) throws IOException
			{
				answer(ex);
			}
		});
		// The real server listens on a daemon thread; the JDK server's dispatcher thread takes that
		// from the thread that starts it, so the server keeps no program alive.
		Thread starter = new Thread(new Runnable()
		{
			public void run()
			{
				server.start();
			}
		}, "NanoHTTPD");
		starter.setDaemon(true);
		starter.start();
	}

	private void answer(HttpExchange ex) throws IOException
	{
		Properties header = new Properties();
		for (String name : ex.getRequestHeaders().keySet())
		{
			header.setProperty(name.toLowerCase(), ex.getRequestHeaders().getFirst(name));
		}
		Properties parms = new Properties();
		String query = ex.getRequestURI().getRawQuery();
		if (query != null)
		{
			for (String p : query.split("&"))
			{
				int i = p.indexOf('=');
				String k = i < 0 ? p : p.substring(0, i);
				String v = i < 0 ? "" : p.substring(i + 1);
				parms.setProperty(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
			}
		}
		Response r = serve(ex.getRequestURI().getPath(), ex.getRequestMethod(), header, parms);
		byte[] body = r.text == null ? new byte[0] : r.text.getBytes("UTF-8");
		int code = 200;
		try
		{
			code = Integer.parseInt(r.status.trim().split(" ")[0]);
		}
		catch (NumberFormatException e)
		{
			code = 500;
		}
		StandInIO.reply(ex, code, r.mimeType, body);
	}

	/**
	 * Answers one request; this one answers "404 Not Found".
	 *
	 * @param uri the path
	 * @param method GET, POST, ...
	 * @param header the request headers (lower-case names)
	 * @param parms the query parameters
	 * @return the response
	 */
	public Response serve(String uri, String method, Properties header, Properties parms)
	{
		return new Response("404 Not Found", "text/plain", "");
	}

	/** Stops listening. */
	public void stop()
	{
		server.stop(0);
	}

	/** An HTTP response: status line text, MIME type and body. */
	public static class Response
	{
		/** e.g. "200 OK" */
		public String status;
		/** e.g. "text/html" */
		public String mimeType;
		/** the body */
		public String text;

		/**
		 * @param status e.g. "200 OK"
		 * @param mimeType e.g. "text/html"
		 * @param text the body
		 */
		public Response(String status, String mimeType, String text)
		{
			this.status = status;
			this.mimeType = mimeType;
			this.text = text;
		}
	}
}
