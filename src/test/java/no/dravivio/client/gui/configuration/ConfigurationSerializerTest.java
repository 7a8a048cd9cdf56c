/*
 * Builds trees of TagData and serializes them to a file, comparing the exact text against the
 * expected output. It then parses the file back with the standard DOM parser to check that escaped
 * attribute values, and Norwegian letters in the declared ISO-8859-1 encoding, survive.
 */
package no.dravivio.client.gui.configuration;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;

import no.dravivio.common.Env;
import no.dravivio.common.resource.TagData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;

/**
 * Tag data is written as an indented XML file that reads back to the same tags and attributes,
 * with quotes, ampersands, angle brackets and Norwegian letters in attribute values kept.
 */
public class ConfigurationSerializerTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The varargs are name and value pairs, for example ("id", "File", "label", "x") sets id and
	 * label. An odd count throws an ArrayIndexOutOfBoundsException.
	 */
	private static TagData tag(String name, String... atts)
	{
		Env env = new Env();
		for (int i = 0; i < atts.length; i += 2)
		{
			env.set(atts[i], atts[i + 1]);
		}
		return new TagData(name, null, env);
	}

	@Test
	public void writesTagDataAsXmlThatReadsBack() throws Exception
	{
		TagData menubar = tag("menubar", "id", "Desktop.menubar");
		TagData menu = tag("menu", "id", "File", "label", "File & \"Print\"");
		menu.addChild(tag("item", "id", "Exit", "tooltip", "a<b"));
		menubar.addChild(menu);
		menubar.addChild(tag("menu", "id", "Help"));
		File f = new File(tmp.getRoot(), "menubar.xml");

		new ConfigurationSerializer().serialize(menubar, f.getPath());

		// The serializer ends every line with CRLF.
		String n = "\r\n";
		// Children are indented one tab per level, elements without children are self-closed, and
		// &, " and < in attribute values are escaped as entities.
		assertEquals("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>" + n
			+ "<menubar id=\"Desktop.menubar\">" + n
			+ "\t<menu id=\"File\" label=\"File &amp; &quot;Print&quot;\">" + n
			+ "\t\t<item id=\"Exit\" tooltip=\"a&lt;b\"/>" + n
			+ "\t</menu>" + n
			+ "\t<menu id=\"Help\"/>" + n
			+ "</menubar>" + n, new String(Files.readAllBytes(f.toPath()), "ISO-8859-1"));
		// Parsing back checks that the escapes decode to the original values.
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f).getDocumentElement();
		Element file = (Element) root.getElementsByTagName("menu").item(0);
		assertEquals("File & \"Print\"", file.getAttribute("label"));
		assertEquals("a<b", ((Element) file.getElementsByTagName("item").item(0)).getAttribute("tooltip"));
	}

	@Test
	public void keepsNorwegianLettersInTheDeclaredEncoding() throws Exception
	{
		File f = new File(tmp.getRoot(), "ne.xml");
		// ø, Æ and å exist in ISO-8859-1, so they can be written directly, and the parser reads
		// them back through the encoding the declaration names.
		new ConfigurationSerializer().serialize(tag("ne", "name", "T\u00f8nsberg \u00c6gir \u00e5s"), f.getPath());
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f).getDocumentElement();
		assertEquals("T\u00f8nsberg \u00c6gir \u00e5s", root.getAttribute("name"));
	}
}
