package no.dravivio.common.xml;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * A model that can write itself into an XML document.
 */
public interface IXmlOperations
{
	/**
	 * @param doc the document that owns the node
	 * @param tag the tag of the node
	 * @return the model as a node
	 */
	Node getDOM(Document doc, String tag);
}
