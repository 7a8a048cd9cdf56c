package no.dravivio.standin.bz;

import java.io.IOException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import no.dravivio.standin.StandInIO;

/**
 * Stand-in for the bug tracker server that the bug report module logs in to: an HTTP server on
 * 127.0.0.1 with the tracker's REST calls {@code GET /rest/login?login=&password=} (a token, or
 * 401), {@code GET /rest/product?names=..&token=..} (the products' versions) and
 * {@code GET /rest/field/bug/bug_severity?token=..} (the severities), answered in JSON from its
 * data file (users, products with versions, severities); a call without a valid token gets 401.
 * Run it alone with {@code java ... no.dravivio.standin.bz.BugTrackerStandIn [port]} (default
 * 8081, where {@code res/config/Bugzilla.xml} points).
 */
public class BugTrackerStandIn {

	/** Data file on the class path. */
	public static final String DATA_FILE = "/bugtracker-standin-data.xml";

	/** The port res/config/Bugzilla.xml points at. */
	public static final int DEFAULT_PORT = 8081;

	private final Map<String, String> users = new HashMap<String, String>();

	private final Map<String, List<String>> products = new HashMap<String, List<String>>();

	private final List<String> severities = new ArrayList<String>();

	private final Set<String> tokens = new HashSet<String>();

	private final HttpServer server;

	/**
	 * Reads a data file and starts listening on 127.0.0.1.
	 * @param port TCP port
	 * @param data the data file
	 * @throws Exception when the data cannot be read or the port bound
	 */
	public BugTrackerStandIn(int port, URL data) throws Exception {
		Document doc = StandInIO.readData(data);
		NodeList us = doc.getElementsByTagName("user");
		for (int i = 0; i < us.getLength(); i++) {
			Element u = (Element) us.item(i);
			users.put(u.getAttribute("login"), u.getAttribute("password"));
		}
		NodeList ps = doc.getElementsByTagName("product");
		for (int i = 0; i < ps.getLength(); i++) {
			Element p = (Element) ps.item(i);
			List<String> versions = new ArrayList<String>();
			NodeList vs = p.getElementsByTagName("version");
			for (int j = 0; j < vs.getLength(); j++) {
				versions.add(((Element) vs.item(j)).getAttribute("name"));
			}
			products.put(p.getAttribute("name"), versions);
		}
		NodeList ss = doc.getElementsByTagName("severity");
		for (int i = 0; i < ss.getLength(); i++) {
			severities.add(((Element) ss.item(i)).getAttribute("name"));
		}
		server = StandInIO.serveLocal(port, "/rest/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				answer(ex);
			}
		});
	}

	/**
	 * Starts the stand-in with its own data file.
	 * @param args optional port
	 * @throws Exception when it cannot start
	 */
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		new BugTrackerStandIn(port, BugTrackerStandIn.class.getResource(DATA_FILE));
		System.out.println("Bug tracker stand-in on 127.0.0.1:" + port);
	}

	/** Stops listening. */
	public void stop() {
		server.stop(0);
	}

	private void answer(HttpExchange ex) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		String query = ex.getRequestURI().getRawQuery();
		for (String p : query == null ? new String[0] : query.split("&")) {
			int i = p.indexOf('=');
			q.put(URLDecoder.decode(i < 0 ? p : p.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(p.substring(i + 1), "UTF-8"));
		}
		String path = ex.getRequestURI().getPath();
		String body = null;
		int code = 200;
		if (!"GET".equals(ex.getRequestMethod())) {
			code = 404;
		} else if (path.equals("/rest/login")) {
			String pw = users.get(q.get("login"));
			if (pw != null && pw.equals(q.get("password"))) {
				String token = "T" + (tokens.size() + 1) + "-" + q.get("login");
				tokens.add(token);
				body = "{\"id\":" + tokens.size() + ",\"token\":\"" + token + "\"}";
			} else {
				code = 401;
				body = "{\"error\":true,\"message\":\"The username or password you entered is not valid.\"}";
			}
		} else if (!tokens.contains(q.get("token"))) {
			code = 401;
			body = "{\"error\":true,\"message\":\"You must log in.\"}";
		} else if (path.equals("/rest/product")) {
			StringBuilder sb = new StringBuilder("{\"products\":[");
			String names = q.get("names");
			List<String> versions = products.get(names);
			if (versions != null) {
				sb.append("{\"versions\":[").append(names(versions)).append("]}");
			}
			body = sb.append("]}").toString();
		} else if (path.equals("/rest/field/bug/bug_severity")) {
			body = "{\"fields\":[{\"name\":\"bug_severity\",\"values\":[" + names(severities) + "]}]}";
		} else {
			code = 404;
		}
		StandInIO.reply(ex, code, "application/json", body == null ? new byte[0] : body.getBytes("UTF-8"));
	}

	private static String names(List<String> values) {
		StringBuilder sb = new StringBuilder();
		for (String v : values) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append("{\"name\":\"").append(v.replace("\\", "\\\\").replace("\"", "\\\"")).append("\"}");
		}
		return sb.toString();
	}
}
