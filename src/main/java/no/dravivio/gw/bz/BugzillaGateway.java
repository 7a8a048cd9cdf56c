package no.dravivio.gw.bz;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Talks to a bug tracker over its REST interface: logs in and reads the values a new bug may take.
 */
public class BugzillaGateway
{
	private static final Pattern NAME = Pattern.compile("\"name\"\\s*:\\s*\"([^\"]*)\"");

	private final String server;
	private final String product;
	private String token;

	/**
	 * @param server base URL of the tracker, e.g. "http://127.0.0.1:8080"
	 * @param product the product bugs are filed against
	 */
	public BugzillaGateway(String server, String product)
	{
		this.server = server.endsWith("/") ? server.substring(0, server.length() - 1) : server;
		this.product = product;
	}

	/**
	 * @param user user name
	 * @param pw password
	 * @throws IllegalAccessException when the tracker refuses the credentials
	 * @throws IOException when the tracker cannot be reached
	 */
	public void login(String user, String pw) throws IllegalAccessException, IOException
	{
		String answer = get("/rest/login?login=" + enc(user) + "&password=" + enc(pw == null ? "" : pw));
		if (answer == null)
		{
			throw new IllegalAccessException("Login refused for " + user);
		}
		Matcher m = Pattern.compile("\"token\"\\s*:\\s*\"([^\"]*)\"").matcher(answer);
		token = m.find() ? m.group(1) : null;
	}

	/**
	 * @return the lists of values a new bug may take: "version" (the product's versions) and
	 *         "bug_severity", each an ArrayList of String
	 * @throws IOException when the tracker cannot be reached
	 */
	public Map getAddBugSelectionConstraints() throws IOException
	{
		Map<String, ArrayList<String>> map = new HashMap<String, ArrayList<String>>();
		map.put("version", names(get("/rest/product?names=" + enc(product) + "&include_fields=versions")));
		map.put("bug_severity", names(get("/rest/field/bug/bug_severity")));
		return map;
	}

	private static ArrayList<String> names(String json)
	{
		ArrayList<String> l = new ArrayList<String>();
		if (json != null)
		{
			Matcher m = NAME.matcher(json);
			while (m.find())
			{
				if (!l.contains(m.group(1)) && !"bug_severity".equals(m.group(1)))
				{
					l.add(m.group(1));
				}
			}
		}
		return l;
	}

	private static String enc(String s) throws IOException
	{
		return URLEncoder.encode(s, "UTF-8");
	}

	/** The body of a GET, or null when the tracker answers 401/403. */
	private String get(String path) throws IOException
	{
		if (token != null)
		{
			path += (path.indexOf('?') < 0 ? "?" : "&") + "token=" + enc(token);
		}
		HttpURLConnection c = (HttpURLConnection) new URL(server + path).openConnection();
		int code = c.getResponseCode();
		if (code == HttpURLConnection.HTTP_UNAUTHORIZED || code == HttpURLConnection.HTTP_FORBIDDEN)
		{
			return null;
		}
		if (code >= 300)
		{
			throw new IOException("HTTP " + code + " from " + server);
		}
		InputStream in = c.getInputStream();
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
