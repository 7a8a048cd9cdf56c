package no.dravivio.mgt.ui;

import java.io.Serializable;

/**
 * How one attribute is shown: its label, short label and image.
 */
public class UIAttributeInfo implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final String name;
	private final String userLabel;
	private final String shortUserLabel;
	private final String image;

	/**
	 * @param name attribute name
	 * @param userLabel label (a translation key or text)
	 * @param shortUserLabel short label (a translation key or text)
	 * @param image image name, or null
	 */
	public UIAttributeInfo(String name, String userLabel, String shortUserLabel, String image)
	{
		this.name = name;
		this.userLabel = userLabel;
		this.shortUserLabel = shortUserLabel;
		this.image = image;
	}

	/** @return attribute name */
	public String getName()
	{
		return name;
	}

	/** @return label */
	public String getUserLabel()
	{
		return userLabel;
	}

	/** @return short label */
	public String getShortUserLabel()
	{
		return shortUserLabel;
	}

	/** @return image name, or null */
	public String getImage()
	{
		return image;
	}
}
