package no.dravivio.standin.xmlrpc;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import no.dravivio.standin.StandInIO;

/**
 * Stand-in for the XML-RPC side of a network element: an HTTP server on 127.0.0.1 that answers
 * XML-RPC calls (with HTTP basic authentication) from its own table of objects, read from
 * {@code /xmlrpc-ne-standin-data.xml} on the class path. Methods:
 * {@code getMany(classId, pattern, numbers, indexFilter, maxRows)} gives the rows of a class,
 * {@code get(classId, index, pattern, numbers)} one row, {@code system.multicall(calls)} several
 * calls. A row is a struct of the object's attributes with its "Index"; the pattern ('*' for any
 * text) selects attributes by name, the numbers ("1,3") by position, the index filter rows by
 * index, maxRows above 0 limits the rows. Faults: 20339 unknown class id, 20008 no such object,
 * 20345 bad numbers, 20004 unknown method or wrong parameters. Run it alone with
 * {@code java ... no.dravivio.standin.xmlrpc.XmlRpcNeStandIn [port]} (default 8182).
 */
public class XmlRpcNeStandIn {

	/** Data file on the class path. */
	public static final String DATA_FILE = "/xmlrpc-ne-standin-data.xml";

	/** The port the management server stand-in's data points at. */
	public static final int DEFAULT_PORT = 8182;

	private final Map<String, List<Map<String, Object>>> classes = new LinkedHashMap<String, List<Map<String, Object>>>();

	private final Map<String, String> users = new LinkedHashMap<String, String>();

	private final HttpServer server;

	/**
	 * Reads the data file and starts listening on 127.0.0.1.
	 * @param port TCP port
	 * @throws Exception when the data cannot be read or the port bound
	 */
	public XmlRpcNeStandIn(int port) throws Exception {
		load();
		server = StandInIO.serveLocal(port, "/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				answer(ex);
			}
		});
	}

	/**
	 * Starts the stand-in.
	 * @param args optional port
	 * @throws Exception when it cannot start
	 */
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		new XmlRpcNeStandIn(port);
		System.out.println("XML-RPC network element stand-in on 127.0.0.1:" + port);
	}

	/** Stops listening. */
	public void stop() {
		server.stop(0);
	}

	private void load() throws Exception {
		Document doc = StandInIO.readData(DATA_FILE);
		NodeList us = doc.getElementsByTagName("user");
		for (int i = 0; i < us.getLength(); i++) {
			Element u = (Element) us.item(i);
			users.put(u.getAttribute("name"), u.getAttribute("password"));
		}
		NodeList cs = doc.getElementsByTagName("class");
		for (int i = 0; i < cs.getLength(); i++) {
			Element c = (Element) cs.item(i);
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			NodeList os = c.getElementsByTagName("object");
			for (int j = 0; j < os.getLength(); j++) {
				Element o = (Element) os.item(j);
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				row.put("Index", o.getAttribute("index"));
				NodeList as = o.getElementsByTagName("attribute");
				for (int k = 0; k < as.getLength(); k++) {
					Element a = (Element) as.item(k);
					String v = a.getAttribute("value");
					row.put(a.getAttribute("name"), "int".equals(a.getAttribute("type")) ? (Object) Integer.valueOf(v) : v);
				}
				rows.add(row);
			}
			classes.put(c.getAttribute("id"), rows);
		}
	}

	private void answer(HttpExchange ex) throws IOException {
		String body;
		int code = 200;
		if (!"POST".equals(ex.getRequestMethod())) {
			code = 405;
			body = "";
		} else if (!authorized(ex.getRequestHeaders().getFirst("Authorization"))) {
			code = 401;
			body = "";
		} else {
			try {
				Element call = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(ex.getRequestBody())
						.getDocumentElement();
				String method = child(call, "methodName").getTextContent().trim();
				List<Object> params = new ArrayList<Object>();
				Element ps = child(call, "params");
				for (Node n = ps == null ? null : ps.getFirstChild(); n != null; n = n.getNextSibling()) {
					if (n instanceof Element) {
						params.add(decode(child((Element) n, "value")));
					}
				}
				StringBuilder sb = new StringBuilder("<?xml version=\"1.0\"?><methodResponse>");
				try {
					Object result = call(method, params);
					sb.append("<params><param>");
					encode(sb, result);
					sb.append("</param></params>");
				} catch (Fault f) {
					sb.append("<fault>");
					encode(sb, f.toStruct());
					sb.append("</fault>");
				}
				body = sb.append("</methodResponse>").toString();
			} catch (Exception e) {
				code = 400;
				body = "";
			}
		}
		StandInIO.reply(ex, code, "text/xml", body.getBytes("UTF-8"));
	}

	private boolean authorized(String header) throws IOException {
		// The scheme name must be exactly "Basic " here, while HTTP treats authentication scheme
		// names without regard to case.
		if (header == null || !header.startsWith("Basic ")) {
			return false;
		}
		String up = new String(Base64.getDecoder().decode(header.substring(6).trim()), "UTF-8");
		int i = up.indexOf(':');
		return i > 0 && up.substring(i + 1).equals(users.get(up.substring(0, i)));
	}

	private Object call(String method, List<Object> p) throws Fault {
		if ("system.multicall".equals(method) && p.size() == 1 && p.get(0) instanceof List) {
			List<Object> results = new ArrayList<Object>();
			for (Object o : (List<?>) p.get(0)) {
				Map<?, ?> c = (Map<?, ?>) o;
				try {
					List<Object> one = new ArrayList<Object>();
					one.add(call(String.valueOf(c.get("methodName")), new ArrayList<Object>((List<?>) c.get("params"))));
					results.add(one);
				} catch (Fault f) {
					results.add(f.toStruct());
				}
			}
			return results;
		}
		if ("getMany".equals(method) && p.size() == 5) {
			List<Object> rows = new ArrayList<Object>();
			int max = p.get(4) instanceof Integer ? ((Integer) p.get(4)).intValue() : 0;
			for (Map<String, Object> row : rows(p.get(0))) {
				if (max > 0 && rows.size() >= max) {
					break;
				}
				if (matches(text(p.get(3)), (String) row.get("Index"))) {
					rows.add(select(row, text(p.get(1)), text(p.get(2))));
				}
			}
			return rows;
		}
		if ("get".equals(method) && p.size() == 4) {
			for (Map<String, Object> row : rows(p.get(0))) {
				if (row.get("Index").equals(String.valueOf(p.get(1)))) {
					return select(row, text(p.get(2)), text(p.get(3)));
				}
			}
			throw new Fault(20008, "No object " + p.get(1) + " of class " + p.get(0));
		}
		throw new Fault(20004, "Unknown method or wrong parameters: " + method + "/" + p.size());
	}

	private List<Map<String, Object>> rows(Object classId) throws Fault {
		List<Map<String, Object>> rows = classes.get(String.valueOf(classId));
		if (rows == null) {
			throw new Fault(20339, "Class id " + classId + " not supported");
		}
		return rows;
	}

	private static String text(Object o) {
		return o == null || "".equals(o) ? null : o.toString();
	}

	private static boolean matches(String wildcard, String s) {
		if (wildcard == null) {
			return true;
		}
		StringBuilder re = new StringBuilder();
		for (String part : wildcard.split("\\*", -1)) {
			if (re.length() > 0) {
				re.append(".*");
			}
			re.append(java.util.regex.Pattern.quote(part));
		}
		return s.matches(re.toString());
	}

	private static Map<String, Object> select(Map<String, Object> row, String pattern, String numbers) throws Fault {
		List<Integer> wanted = new ArrayList<Integer>();
		if (numbers != null) {
			try {
				for (String n : numbers.split(",")) {
					wanted.add(Integer.valueOf(n.trim()));
				}
			} catch (NumberFormatException e) {
				throw new Fault(20345, "Bad attribute numbers: " + numbers);
			}
		}
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		out.put("Index", row.get("Index"));
		int pos = 0;
		for (Map.Entry<String, Object> e : row.entrySet()) {
			if ("Index".equals(e.getKey())) {
				continue;
			}
			pos++;
			if (matches(pattern, e.getKey()) && (numbers == null || wanted.contains(Integer.valueOf(pos)))) {
				out.put(e.getKey(), e.getValue());
			}
		}
		return out;
	}

	/**
	 * Only Integer, Map and List get XML-RPC types here; any other value, a Boolean or Double
	 * included, is sent as a string, where XML-RPC has boolean and double types.
	 */
	private static void encode(StringBuilder sb, Object v) {
		sb.append("<value>");
		if (v instanceof Integer) {
			sb.append("<int>").append(v).append("</int>");
		} else if (v instanceof Map) {
			sb.append("<struct>");
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
				sb.append("<member><name>").append(escape(String.valueOf(e.getKey()))).append("</name>");
				encode(sb, e.getValue());
				sb.append("</member>");
			}
			sb.append("</struct>");
		} else if (v instanceof List) {
			sb.append("<array><data>");
			for (Object o : (List<?>) v) {
				encode(sb, o);
			}
			sb.append("</data></array>");
		} else {
			sb.append("<string>").append(escape(String.valueOf(v))).append("</string>");
		}
		sb.append("</value>");
	}

	/**
	 * Only int and i4, struct and array become typed values in this stub; boolean, double, base64
	 * and dateTime.iso8601 values come back as their raw text, whereas XML-RPC gives each of them
	 * its own type.
	 */
	private static Object decode(Element value) {
		Element t = null;
		for (Node n = value.getFirstChild(); n != null && t == null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				t = (Element) n;
			}
		}
		if (t == null) {
			return value.getTextContent();
		}
		String type = t.getTagName();
		if ("int".equals(type) || "i4".equals(type)) {
			return Integer.valueOf(t.getTextContent().trim());
		}
		if ("struct".equals(type)) {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			for (Node n = t.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element) {
					m.put(child((Element) n, "name").getTextContent(), decode(child((Element) n, "value")));
				}
			}
			return m;
		}
		if ("array".equals(type)) {
			List<Object> l = new ArrayList<Object>();
			Element data = child(t, "data");
			for (Node n = data == null ? null : data.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element) {
					l.add(decode((Element) n));
				}
			}
			return l;
		}
		return t.getTextContent();
	}

	private static Element child(Element e, String name) {
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && ((Element) n).getTagName().equals(name)) {
				return (Element) n;
			}
		}
		return null;
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** A fault answer. */
	private static class Fault extends Exception {
		private static final long serialVersionUID = 1L;

		private final int code;

		Fault(int code, String text) {
			super(text);
			this.code = code;
		}

		Map<String, Object> toStruct() {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("faultCode", Integer.valueOf(code));
			m.put("faultString", getMessage());
			return m;
		}
	}
}
