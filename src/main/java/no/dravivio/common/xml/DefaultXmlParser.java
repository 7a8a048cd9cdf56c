package no.dravivio.common.xml;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.ArrayDeque;
import java.util.Deque;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A SAX parser that hands each element to the {@link XmlTagHandler} mapped to its tag: the
 * document element to a root handler, the elements inside to the mapper of the handler around them.
 */
public class DefaultXmlParser
{
	private XmlTagMapper roots = new XmlTagMapper();
	private XmlContext context = new XmlContext();

	/** Sets the handlers for the document element. */
	public void initParser(XmlTagHandler[] rootHandlers)
	{
		roots = new XmlTagMapper();
		roots.addHandlers(rootHandlers);
	}

	/** Adds a handler for the document element. */
	public void addHandler(XmlTagHandler handler)
	{
		roots.addHandler(handler);
	}

	/** Parses a file. */
	public void parseDocument(String fileName) throws IOException, SAXException
	{
		InputStream in = new FileInputStream(fileName);
		try
		{
			parseDocument(in);
		}
		finally
		{
			in.close();
		}
	}

	/** Parses a stream. */
	public void parseDocument(InputStream in) throws IOException, SAXException
	{
		parse(new InputSource(in));
	}

	/** Parses text. */
	public void parseDocument(Reader in) throws IOException, SAXException
	{
		parse(new InputSource(in));
	}

	private void parse(InputSource source) throws IOException, SAXException
	{
		try
		{
			SAXParserFactory.newInstance().newSAXParser().parse(source, new Handler());
		}
		catch (ParserConfigurationException e)
		{
			throw new SAXException(e);
		}
	}

	/** Tracks the open handlers; null stands for a skipped element. */
	private class Handler extends DefaultHandler
	{
		private Deque<XmlTagHandler> open = new ArrayDeque<XmlTagHandler>();
		private int skipped = 0;

		@Override
		public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException
		{
			XmlTagHandler h = null;
			if (skipped == 0)
			{
				XmlTagMapper m = open.isEmpty() ? roots : open.peek().getMapper();
				h = m != null ? m.getHandler(qName) : null;
			}
			if (h == null)
				skipped++;
			else
			{
				open.push(h);
				h.startElement(atts, context);
			}
		}

		@Override
		public void characters(char[] ch, int start, int length) throws SAXException
		{
			if (skipped == 0 && !open.isEmpty())
				open.peek().characters(ch, start, length, context);
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException
		{
			if (skipped > 0)
				skipped--;
			else
				open.pop().endElement(context);
		}
	}
}
