package no.dravivio.standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Part of the stand-ins (stubs/): what they share to read their data files and to answer HTTP on
 * this machine.
 */
public final class StandInIO {

	private StandInIO() {
	}

	/**
	 * Parses a data file on the class path.
	 * @param resource its absolute resource name
	 * @return the document
	 * @throws Exception when it is missing or cannot be read
	 */
	public static Document readData(String resource) throws Exception {
		URL url = StandInIO.class.getResource(resource);
		if (url == null) {
			throw new IllegalStateException("Missing " + resource);
		}
		return readData(url);
	}

	/**
	 * Parses a data file.
	 * @param url where it is
	 * @return the document
	 * @throws Exception when it cannot be read
	 */
	public static Document readData(URL url) throws Exception {
		InputStream in = url.openStream();
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
		} finally {
			in.close();
		}
	}

	/**
	 * Starts an HTTP server on 127.0.0.1.
	 * @param port TCP port
	 * @param path the path whose requests go to the handler
	 * @param handler answers them
	 * @return the running server
	 * @throws IOException when the port cannot be bound
	 */
	public static HttpServer serveLocal(int port, String path, HttpHandler handler) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext(path, handler);
		server.start();
		return server;
	}

	/**
	 * Sends a whole answer and closes the exchange.
	 * @param ex the exchange
	 * @param code HTTP status
	 * @param type content type, or null for none
	 * @param body the body (empty for none)
	 * @throws IOException when it cannot be sent
	 */
	public static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		if (type != null) {
			ex.getResponseHeaders().set("Content-Type", type);
		}
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
