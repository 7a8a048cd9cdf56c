package no.dravivio.il.axxrpc;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The XML-RPC session with one network element: its URL and the user and password it logs in
 * with (sent as HTTP basic authentication). Adapters are kept per resource id.
 */
public class AxxRpcAdapter
{
	private static final Map<String, AxxRpcAdapter> adapters = new HashMap<String, AxxRpcAdapter>();

	private final String url;
	private final String user;
	private final String password;

	/**
	 * Creates and registers the adapter of a network element.
	 *
	 * @param rid resource id of the element
	 * @param url XML-RPC URL, e.g. "http://127.0.0.1:8080/RPC2"
	 * @param user user name
	 * @param password password
	 */
	public AxxRpcAdapter(String rid, String url, String user, String password)
	{
		this.url = url;
		this.user = user == null ? "" : user;
		this.password = password == null ? "" : password;
		synchronized (adapters)
		{
			adapters.put(rid, this);
		}
	}

	/**
	 * @param rid resource id of the element
	 * @param neType its equipment type
	 * @return its adapter; one without URL and credentials if none was registered
	 */
	public static AxxRpcAdapter getInstance(String rid, String neType)
	{
		synchronized (adapters)
		{
			AxxRpcAdapter a = adapters.get(rid);
			return a != null ? a : new AxxRpcAdapter(rid, null, "", "");
		}
	}

	/** @return the user the session logs in with */
	public String getUser()
	{
		return user;
	}

	/** @return the password the session logs in with */
	public String getPassword()
	{
		return password;
	}

	/**
	 * Calls a method on the element.
	 *
	 * @param method method name
	 * @param params parameters (String, Integer, Boolean, Double, Map, List or null for "")
	 * @return the answer (String, Integer, Boolean, Double, Map, List)
	 * @throws IOException when the element cannot be reached
	 * @throws XmlRpcFault when the element answers with a fault
	 */
	public Object call(String method, Object... params) throws IOException, XmlRpcFault
	{
		if (url == null)
		{
			throw new IOException("No XML-RPC address for this element");
		}
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\"?><methodCall><methodName>");
		sb.append(escape(method)).append("</methodName><params>");
		for (Object p : params)
		{
			sb.append("<param>");
			encode(sb, p);
			sb.append("</param>");
		}
		sb.append("</params></methodCall>");
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		c.setRequestMethod("POST");
		c.setRequestProperty("Content-Type", "text/xml");
		if (user.length() > 0)
		{
			c.setRequestProperty("Authorization", "Basic "
				+ Base64.getEncoder().encodeToString((user + ":" + password).getBytes("UTF-8")));
		}
		OutputStream out = c.getOutputStream();
		out.write(sb.toString().getBytes("UTF-8"));
		out.close();
		if (c.getResponseCode() != HttpURLConnection.HTTP_OK)
		{
			throw new IOException("HTTP " + c.getResponseCode() + " from " + url);
		}
		InputStream in = c.getInputStream();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		try
		{
			byte[] b = new byte[4096];
			for (int n; (n = in.read(b)) > 0;)
			{
				buf.write(b, 0, n);
			}
		}
		finally
		{
			in.close();
		}
		Element root;
		try
		{
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setFeature("http://xml.org/sax/features/external-general-entities", false);
			f.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			root = f.newDocumentBuilder()
				.parse(new ByteArrayInputStream(buf.toByteArray())).getDocumentElement();
		}
		catch (Exception e)
		{
			throw new IOException("Bad XML-RPC answer: " + e.getMessage(), e);
		}
		Element fault = child(root, "fault");
		if (fault != null)
		{
			Map f = (Map) decode(child(fault, "value"));
			throw new XmlRpcFault(String.valueOf(f.get("faultString")), String.valueOf(f.get("faultCode")));
		}
		Element ps = child(root, "params");
		Element p = ps == null ? null : child(ps, "param");
		return p == null ? null : decode(child(p, "value"));
	}

	private static void encode(StringBuilder sb, Object v)
	{
		sb.append("<value>");
		if (v instanceof Integer)
		{
			sb.append("<int>").append(v).append("</int>");
		}
		else if (v instanceof Boolean)
		{
			sb.append("<boolean>").append(((Boolean) v).booleanValue() ? 1 : 0).append("</boolean>");
		}
		else if (v instanceof Double)
		{
			sb.append("<double>").append(v).append("</double>");
		}
		else if (v instanceof Map)
		{
			sb.append("<struct>");
			for (Object o : ((Map) v).entrySet())
			{
				Map.Entry e = (Map.Entry) o;
				sb.append("<member><name>").append(escape(String.valueOf(e.getKey()))).append("</name>");
				encode(sb, e.getValue());
				sb.append("</member>");
			}
			sb.append("</struct>");
		}
		else if (v instanceof List)
		{
			sb.append("<array><data>");
			for (Object o : (List) v)
			{
				encode(sb, o);
			}
			sb.append("</data></array>");
		}
		else
		{
			sb.append("<string>").append(escape(v == null ? "" : v.toString())).append("</string>");
		}
		sb.append("</value>");
	}

	private static Object decode(Element value)
	{
		Element t = null;
		for (Node n = value.getFirstChild(); n != null; n = n.getNextSibling())
		{
			if (n instanceof Element)
			{
				t = (Element) n;
				break;
			}
		}
		if (t == null)
		{
			return value.getTextContent();
		}
		String type = t.getTagName();
		String text = t.getTextContent().trim();
		if ("int".equals(type) || "i4".equals(type))
		{
			return Integer.valueOf(text);
		}
		if ("boolean".equals(type))
		{
			return Boolean.valueOf("1".equals(text));
		}
		if ("double".equals(type))
		{
			return Double.valueOf(text);
		}
		if ("struct".equals(type))
		{
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			for (Node n = t.getFirstChild(); n != null; n = n.getNextSibling())
			{
				if (n instanceof Element)
				{
					Element mem = (Element) n;
					m.put(child(mem, "name").getTextContent(), decode(child(mem, "value")));
				}
			}
			return m;
		}
		if ("array".equals(type))
		{
			List<Object> l = new ArrayList<Object>();
			Element data = child(t, "data");
			for (Node n = data == null ? null : data.getFirstChild(); n != null; n = n.getNextSibling())
			{
				if (n instanceof Element)
				{
					l.add(decode((Element) n));
				}
			}
			return l;
		}
		return t.getTextContent();
	}

	private static Element child(Element e, String name)
	{
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
		{
			if (n instanceof Element && ((Element) n).getTagName().equals(name))
			{
				return (Element) n;
			}
		}
		return null;
	}

	private static String escape(String s)
	{
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** A fault answered by the element: its text and code. */
	public static class XmlRpcFault extends Exception
	{
		private final String code;

		/**
		 * @param text fault text
		 * @param code fault code
		 */
		public XmlRpcFault(String text, String code)
		{
			super(text + " [fault:" + code + "]");
			this.code = code;
		}
	}
}
