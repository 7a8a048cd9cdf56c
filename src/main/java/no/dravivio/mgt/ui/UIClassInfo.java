package no.dravivio.mgt.ui;

import java.io.Serializable;

/**
 * How objects of one class (on one equipment type) are shown: class label, attribute infos and
 * the names of attributes split into parts.
 */
public class UIClassInfo implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final String className;
	private final String userLabel;
	private final String splitNames;
	private final UIAttributeInfoSet attributes = new UIAttributeInfoSet();

	/**
	 * @param className class name
	 * @param userLabel class label, or null
	 * @param splitNames names of split attributes (comma separated), or null
	 */
	public UIClassInfo(String className, String userLabel, String splitNames)
	{
		this.className = className;
		this.userLabel = userLabel;
		this.splitNames = splitNames;
	}

	/** @return class name */
	public String getClassName()
	{
		return className;
	}

	/** @return class label, or null */
	public String getUserLabel()
	{
		return userLabel;
	}

	/** @return names of split attributes, or null */
	public String getSplitNames()
	{
		return splitNames;
	}

	/** @return the attribute infos */
	public UIAttributeInfoSet getAttributes()
	{
		return attributes;
	}
}
