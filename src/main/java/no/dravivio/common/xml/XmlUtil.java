/*
 * Writes a DOM document as indented XML, either to a writer the caller supplies or to a UTF-8
 * file. The file variant opens the stream, passes it to the writer variant and closes it even when
 * writing fails.
 */
package no.dravivio.common.xml;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * Writes XML documents.
 */
public class XmlUtil
{
	/** Writes a document, indented, to a writer. */
	public static void saveXml(Writer out, Document doc) throws IOException
	{
		try
		{
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.INDENT, "yes");
			// Sets two spaces per nesting level through a namespaced output property that is not
			// one of the standard keys.
			t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
			t.transform(new DOMSource(doc), new StreamResult(out));
			// The writer belongs to the caller and is left open, so flushing pushes any buffered
			// text out now.
			out.flush();
		}
		catch (javax.xml.transform.TransformerException e)
		{
			// Rethrows transformer failures as IOException with the cause kept, so callers handle
			// only one exception type.
			throw new IOException("Unable to write XML: " + e.getMessage(), e);
		}
	}

	/** Writes a document to a file. */
	public static void saveXml(String fileName, Document doc) throws IOException
	{
		Writer w = new OutputStreamWriter(new FileOutputStream(fileName), StandardCharsets.UTF_8);
		try
		{
			saveXml(w, doc);
		}
		finally
		{
			w.close();
		}
	}
}
