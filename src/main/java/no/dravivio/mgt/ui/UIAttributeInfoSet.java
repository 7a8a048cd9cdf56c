package no.dravivio.mgt.ui;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The UIAttributeInfo of a class, by attribute name.
 */
public class UIAttributeInfoSet implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final Map<String, UIAttributeInfo> infos = new LinkedHashMap<String, UIAttributeInfo>();

	/** Adds (or replaces) the info of an attribute. */
	public void add(UIAttributeInfo info)
	{
		infos.put(info.getName(), info);
	}

	/**
	 * @param name attribute name
	 * @return its info, or null
	 */
	public UIAttributeInfo get(String name)
	{
		return infos.get(name);
	}
}
