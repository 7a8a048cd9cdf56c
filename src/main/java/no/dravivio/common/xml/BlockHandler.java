package no.dravivio.common.xml;

/**
 * A handler that only opens a block: its child elements are read by the given mapper.
 */
public class BlockHandler extends XmlTagHandler
{
	/** A block tag with its child mapper. */
	public BlockHandler(String tag, XmlTagMapper children)
	{
		super(tag, children);
	}
}
