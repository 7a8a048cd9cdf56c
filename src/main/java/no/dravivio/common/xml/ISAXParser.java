package no.dravivio.common.xml;

/**
 * A reader of an XML document handed to a model that loads itself from XML.
 */
public interface ISAXParser
{
}
