package no.dravivio.common.xml;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps tag names to the handlers that read them.
 */
public class XmlTagMapper
{
	private Map<String, XmlTagHandler> handlers = new HashMap<String, XmlTagHandler>();

	/** Adds a handler under its tag. */
	public void addHandler(XmlTagHandler handler)
	{
		handlers.put(handler.getTag(), handler);
	}

	/** Adds several handlers. */
	public void addHandlers(XmlTagHandler[] list)
	{
		for (int i = 0; i < list.length; i++)
			addHandler(list[i]);
	}

	/** The handler for a tag, or null. */
	public XmlTagHandler getHandler(String tag)
	{
		return handlers.get(tag);
	}
}
