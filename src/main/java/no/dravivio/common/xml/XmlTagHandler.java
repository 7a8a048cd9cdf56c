package no.dravivio.common.xml;

import no.dravivio.common.Logger;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Reads one XML tag. Elements inside it are read by the handlers of its child mapper;
 * elements with no handler are skipped with everything inside them.
 */
public class XmlTagHandler
{
	/** The logger of the handler. */
	protected Logger log = Logger.getLogger(getClass());

	private String tag;
	private XmlTagMapper children;

	/** A handler with no child handlers. */
	public XmlTagHandler(String tag)
	{
		this(tag, null);
	}

	/** A handler whose child elements are read by the given mapper. */
	public XmlTagHandler(String tag, XmlTagMapper children)
	{
		this.tag = tag;
		this.children = children;
	}

	/** The tag name. */
	public String getTag()
	{
		return tag;
	}

	/** The mapper for child elements, or null. */
	public XmlTagMapper getMapper()
	{
		return children;
	}

	/** Called at the start tag. */
	public void startElement(Attributes atts, XmlContext context) throws SAXException
	{
	}

	/** Called with the text inside the element (may come in pieces). */
	public void characters(char[] ch, int start, int length, XmlContext context) throws SAXException
	{
	}

	/** Called at the end tag. */
	public void endElement(XmlContext context) throws SAXException
	{
	}
}
