package no.dravivio.common;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import no.dravivio.common.msg.EnvironmentException;
import no.dravivio.common.xml.XmlUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * An ordered set of named values: settings, command-line arguments and XML configuration files.
 * <p>
 * In a file, the attributes of an element and its children holding only text are string values,
 * other children (also empty ones) are nested Envs, and children repeated under one tag are an {@link ArrayList}.
 * A key that is not found as a whole is looked up as a dotted path through nested Envs
 * ("gui.font" finds value "font" in the Env "gui").
 */
public class Env implements IContextProvider
{
	/** load result: the file was read. */
	public static final int LOAD_OK = 0;
	/** load result: the file could not be read. */
	public static final int LOAD_FAILED = 1;
	/** load result: the file is not well-formed. */
	public static final int LOAD_CORRUPT = 2;

	/** The extension of the Env files read by {@link #loadAll(String)}. */
	public static final String CONFIG_EXT = ".desktop.ini";

	private static Env instance = new Env();
	private static Logger log = Logger.getLogger(Env.class);

	private Map<String, Object> values = new LinkedHashMap<String, Object>();

	/** The global Env of the program. */
	public static Env getInstance()
	{
		return instance;
	}

	/** An empty Env. */
	public Env()
	{
	}

	/**
	 * An Env from command-line arguments: "-key value" pairs, as two arguments or as one (as a
	 * launcher passes them); a "-key" followed by another "-key" or by nothing gets the value "true".
	 */
	public Env(String[] args)
	{
		for (int i = 0; args != null && i < args.length; i++)
		{
			if (args[i].startsWith("-") && args[i].length() > 1)
			{
				String key = args[i].substring(1);
				if (key.indexOf(' ') > 0)
					values.put(key.substring(0, key.indexOf(' ')), key.substring(key.indexOf(' ') + 1));
				else if (i + 1 < args.length && !args[i + 1].startsWith("-"))
					values.put(key, args[++i]);
				else
					values.put(key, "true");
			}
		}
	}

	/**
	 * An Env read from an XML file.
	 *
	 * @param path the file
	 * @param required true to throw an EnvironmentException when the file cannot be read
	 */
	public Env(String path, boolean required)
	{
		int r = load(path);
		if (required && r != LOAD_OK)
			throw new EnvironmentException("Unable to read " + path);
	}

	/** Reads an XML file into this Env; returns LOAD_OK, LOAD_FAILED or LOAD_CORRUPT. */
	public int load(String path)
	{
		Reader r = null;
		try
		{
			r = new FileReader(path);
			return load(r, path);
		}
		catch (IOException e)
		{
			log.warn("Unable to read " + path + ": " + e.getMessage());
			return LOAD_FAILED;
		}
		finally
		{
			close(r);
		}
	}

	/**
	 * Reads XML text into this Env.
	 *
	 * @param reader the text
	 * @param name the name of the source, for messages
	 * @return LOAD_OK, or LOAD_CORRUPT when the text is not well-formed
	 */
	public int load(Reader reader, String name)
	{
		try
		{
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			builder.setErrorHandler(new DefaultHandler());
			Document doc = builder.parse(new InputSource(reader));
			read(doc.getDocumentElement());
			return LOAD_OK;
		}
		catch (Exception e)
		{
			log.warn("Unable to parse " + name + ": " + e.getMessage());
			return LOAD_CORRUPT;
		}
	}

	/**
	 * Reads every Env file (an XML file named *{@value #CONFIG_EXT}) of a directory into this Env,
	 * in name order; a missing directory is ignored.
	 */
	public void loadAll(String dir)
	{
		File[] files = new File(dir).listFiles();
		if (files == null)
			return;
		java.util.Arrays.sort(files);
		for (int i = 0; i < files.length; i++)
		{
			if (files[i].isFile() && files[i].getName().endsWith(CONFIG_EXT))
				load(files[i].getPath());
		}
	}

	/** Writes this Env to an XML file. */
	public void save(String path)
	{
		Writer w = null;
		try
		{
			w = new FileWriter(path);
			XmlUtil.saveXml(w, getDOM());
		}
		catch (Exception e)
		{
			log.error("Unable to save " + path, e);
		}
		finally
		{
			close(w);
		}
	}

	/** This Env as an XML document with root element "env"; values that are no text or Env are left out. */
	public Document getDOM()
	{
		try
		{
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = doc.createElement("env");
			doc.appendChild(root);
			write(doc, root);
			return doc;
		}
		catch (Exception e)
		{
			throw new EnvironmentException("Unable to build XML", e);
		}
	}

	private void read(Element e)
	{
		NamedNodeMap atts = e.getAttributes();
		for (int i = 0; i < atts.getLength(); i++)
			values.put(atts.item(i).getNodeName(), atts.item(i).getNodeValue());
		NodeList nodes = e.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++)
		{
			if (nodes.item(i).getNodeType() != Node.ELEMENT_NODE)
				continue;
			Element child = (Element) nodes.item(i);
			Object value;
			String text = child.getTextContent().trim();
			if (child.getAttributes().getLength() == 0 && child.getElementsByTagName("*").getLength() == 0
				&& text.length() > 0)
				value = text;
			else
			{
				Env sub = new Env();
				sub.read(child);
				value = sub;
			}
			add(child.getTagName(), value);
		}
	}

	/** Adds a value read from a file; a repeated key turns into a list. */
	@SuppressWarnings("unchecked")
	private void add(String key, Object value)
	{
		Object old = values.get(key);
		if (old instanceof ArrayList)
			((ArrayList<Object>) old).add(value);
		else if (old instanceof Env && value instanceof Env)
		{
			ArrayList<Object> list = new ArrayList<Object>();
			list.add(old);
			list.add(value);
			values.put(key, list);
		}
		else
			values.put(key, value);
	}

	private void write(Document doc, Element e)
	{
		for (Map.Entry<String, Object> entry : values.entrySet())
		{
			Object v = entry.getValue();
			List<?> items = v instanceof List ? (List<?>) v : java.util.Collections.singletonList(v);
			for (Object item : items)
			{
				try
				{
					if (item instanceof Env)
					{
						Element child = doc.createElement(entry.getKey());
						((Env) item).write(doc, child);
						e.appendChild(child);
					}
					else if (item instanceof String || item instanceof Number || item instanceof Boolean)
						e.setAttribute(entry.getKey(), item.toString());
				}
				catch (org.w3c.dom.DOMException ex)
				{
					log.debug("Key not written: " + entry.getKey());
				}
			}
		}
	}

	private static void close(java.io.Closeable c)
	{
		if (c != null)
		{
			try
			{
				c.close();
			}
			catch (IOException e)
			{
			}
		}
	}

	/** The value under a key or dotted path, or null. */
	public Object getObject(String key)
	{
		if (key == null)
			return null;
		if (values.containsKey(key))
			return values.get(key);
		int dot = key.indexOf('.');
		while (dot > 0)
		{
			Object sub = values.get(key.substring(0, dot));
			if (sub instanceof Env)
			{
				Object v = ((Env) sub).getObject(key.substring(dot + 1));
				if (v != null)
					return v;
			}
			dot = key.indexOf('.', dot + 1);
		}
		return null;
	}

	/** Sets a value; a null value removes the key. */
	public void set(String key, Object value)
	{
		if (value == null)
			values.remove(key);
		else
			values.put(key, value);
	}

	/** Same as {@link #set(String, Object)}. */
	public void setObject(String key, Object value)
	{
		set(key, value);
	}

	/** Removes a key. */
	public void remove(String key)
	{
		values.remove(key);
	}

	/** The value as text, or null. */
	public String getString(String key)
	{
		Object v = getObject(key);
		return v == null || v instanceof Env || v instanceof List ? null : v.toString();
	}

	/** The value as text, or the default. */
	public String getString(String key, String def)
	{
		String v = getString(key);
		return v == null ? def : v;
	}

	/** The value as an int; throws NumberFormatException when missing or not a number. */
	public int getInt(String key)
	{
		return Integer.parseInt(getString(key).trim());
	}

	/** The value as an int, or the default when missing or not a number. */
	public int getInt(String key, int def)
	{
		try
		{
			return getInt(key);
		}
		catch (RuntimeException e)
		{
			return def;
		}
	}

	/** The value as a long, or the default when missing or not a number. */
	public long getLong(String key, long def)
	{
		try
		{
			return Long.parseLong(getString(key).trim());
		}
		catch (RuntimeException e)
		{
			return def;
		}
	}

	/** The value as a double; throws when missing or not a number. */
	public double getDouble(String key)
	{
		return Double.parseDouble(getString(key).trim());
	}

	/** True when the value is "true" (any case). */
	public boolean getBoolean(String key)
	{
		return Boolean.parseBoolean(getString(key));
	}

	/** The value as a boolean, or the default when missing. */
	public boolean getBoolean(String key, boolean def)
	{
		String v = getString(key);
		return v == null ? def : Boolean.parseBoolean(v.trim());
	}

	/** A font from "name,style,size" (style plain, bold, italic or bolditalic), or the default. */
	public Font getFont(String key, Font def)
	{
		String[] p = split(key, 3);
		if (p == null)
			return def;
		String s = p[1].toLowerCase();
		int style = (s.contains("bold") ? Font.BOLD : 0) | (s.contains("italic") ? Font.ITALIC : 0);
		try
		{
			return new Font(p[0], style, Integer.parseInt(p[2]));
		}
		catch (NumberFormatException e)
		{
			return def;
		}
	}

	/** A size from "width,height", or the default. */
	public Dimension getDimension(String key, Dimension def)
	{
		String[] p = split(key, 2);
		return p == null ? def : new Dimension(Integer.parseInt(p[0]), Integer.parseInt(p[1]));
	}

	/** A point from "x,y", or the default. */
	public Point getPoint(String key, Point def)
	{
		String[] p = split(key, 2);
		return p == null ? def : new Point(Integer.parseInt(p[0]), Integer.parseInt(p[1]));
	}

	private String[] split(String key, int n)
	{
		String v = getString(key);
		if (v == null)
			return null;
		String[] p = v.split(",");
		if (p.length != n)
			return null;
		for (int i = 0; i < n; i++)
			p[i] = p[i].trim();
		return p;
	}

	/** The nested Env under a key or dotted path, or null. */
	public Env getEnv(String key)
	{
		Object v = getObject(key);
		if (v instanceof List && !((List<?>) v).isEmpty())
			v = ((List<?>) v).get(0);
		return v instanceof Env ? (Env) v : null;
	}

	/** The Envs under a key: a list, or a single Env as a list of one; null when missing. */
	@SuppressWarnings("unchecked")
	public ArrayList<Env> getList(String key)
	{
		Object v = getObject(key);
		if (v instanceof ArrayList)
			return (ArrayList<Env>) v;
		if (v instanceof Env)
		{
			ArrayList<Env> list = new ArrayList<Env>();
			list.add((Env) v);
			return list;
		}
		return null;
	}

	/** Copies every value of another Env into this one, replacing equal keys. */
	public void copy(Env other)
	{
		if (other != null)
			values.putAll(other.values);
	}

	/** The number of keys. */
	public int size()
	{
		return values.size();
	}

	/** The keys in order. */
	public Iterator<String> keyIterator()
	{
		return new ArrayList<String>(values.keySet()).iterator();
	}

	/** The value as text, for placeholders of the context "env". */
	public String getContext(String key)
	{
		return getString(key);
	}

	@Override
	public String toString()
	{
		return values.toString();
	}
}
