package no.dravivio.common.resource;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import no.dravivio.common.Env;
import no.dravivio.common.Logger;
import no.dravivio.common.msg.EnvironmentException;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The tags read from configuration files, by id, each with the builder that makes its object.
 * {@link #load(String, ResourceBuilder)} reads a file: the root tag goes to the given builder,
 * each child tag to the builder its parent's builder maps to the tag name (none for plain data
 * tags). A tag's id is its "id" attribute, or "tag#n" when it has none.
 * Objects are built anew on every {@link #getResource(String, boolean)}; a tag with no builder
 * gives its attributes (an {@link Env}).
 */
public class TemplateResource implements IResource
{
	private static TemplateResource instance;
	private static Logger log = Logger.getLogger(TemplateResource.class);

	private Map<String, TagData> tags = new HashMap<String, TagData>();
	private Map<String, ResourceBuilder> builders = new HashMap<String, ResourceBuilder>();
	private int counter = 0;

	/** Makes the store; the latest one made is the one {@link #getInstance()} gives. */
	public TemplateResource()
	{
		instance = this;
	}

	/** The store, made on first use. */
	public static synchronized TemplateResource getInstance()
	{
		if (instance == null)
			new TemplateResource();
		return instance;
	}

	/**
	 * Reads a configuration file, registers its tags and builds the root tag.
	 *
	 * @param file the file
	 * @param rootBuilder the builder of the root tag
	 * @return the object built from the root tag
	 */
	public Object load(String file, ResourceBuilder rootBuilder)
	{
		TagData root;
		try
		{
			DocumentBuilder b = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			b.setErrorHandler(new DefaultHandler());
			Element e = b.parse(new File(file)).getDocumentElement();
			synchronized (this)
			{
				root = read(e, rootBuilder);
			}
		}
		catch (Exception ex)
		{
			throw new EnvironmentException("Unable to read " + file, ex);
		}
		return rootBuilder.build(root);
	}

	private TagData read(Element e, ResourceBuilder builder)
	{
		Env atts = new Env();
		NamedNodeMap map = e.getAttributes();
		for (int i = 0; i < map.getLength(); i++)
			atts.set(map.item(i).getNodeName(), map.item(i).getNodeValue());
		String id = atts.getString("id");
		if (id == null)
			id = e.getTagName() + "#" + (counter++);
		TagData td = new TagData(e.getTagName(), id, atts);
		tags.put(id, td);
		if (builder != null)
			builders.put(id, builder);
		else
			builders.remove(id);
		NodeList nodes = e.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++)
		{
			if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE)
			{
				Element c = (Element) nodes.item(i);
				ResourceBuilder cb = builder == null ? null : builder.getMapper().getHandler(c.getTagName());
				td.addChild(read(c, cb));
			}
		}
		return td;
	}

	/**
	 * The tag with an id.
	 *
	 * @param id the id
	 * @param warn true to log a warning when there is none
	 * @return the tag, or null
	 */
	public synchronized TagData getResolvedTagData(String id, boolean warn)
	{
		TagData td = tags.get(id);
		if (td == null && warn)
			log.warn("No configuration for " + id);
		return td;
	}

	/**
	 * Builds the object of the tag with an id.
	 *
	 * @param id the id
	 * @param warn true to log a warning when there is no such tag
	 * @return the object, the tag's attributes when it has no builder, or null
	 */
	public Object getResource(String id, boolean warn)
	{
		TagData td;
		ResourceBuilder b;
		synchronized (this)
		{
			td = getResolvedTagData(id, warn);
			b = builders.get(id);
		}
		if (td == null)
			return null;
		return b != null ? b.build(td) : td.getAttributes();
	}

	/** The object for "variant.id" when there is such a tag, else for the id. */
	public Object getResource(String id, String variant)
	{
		if (variant != null && getResolvedTagData(variant + "." + id, false) != null)
			return getResource(variant + "." + id, false);
		return getResource(id, false);
	}

	/** Forgets every tag read. */
	public synchronized void flush()
	{
		tags.clear();
		builders.clear();
	}
}
