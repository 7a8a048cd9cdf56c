package no.dravivio.common.feature;

import java.io.Serializable;

/**
 * A feature of a network element or of the system, as the management server reports it: whether
 * it is enabled, locked, authorized for the user and licensed.
 */
public class Feature implements Serializable
{
	private static final long serialVersionUID = 1L;

	/** The description of a feature that is not installed. */
	public static final String NOT_INSTALLED = "Not installed";

	private String key;
	private String description;
	private boolean enabled;
	private boolean locked;
	private boolean authorized;
	private boolean licensed;
	private boolean licenseInstalled;
	private String additionalText;

	/**
	 * @param key the feature id
	 * @param description the description ({@link #NOT_INSTALLED} when not installed)
	 * @param enabled true when enabled
	 * @param locked true when it cannot be changed at run time
	 * @param authorized true when the user may use it
	 * @param licensed true when a licence allows it
	 * @param licenseInstalled true when its licence is installed
	 * @param additionalText a text added to the names of actions that need it, or null
	 */
	public Feature(String key, String description, boolean enabled, boolean locked, boolean authorized,
		boolean licensed, boolean licenseInstalled, String additionalText)
	{
		this.key = key;
		this.description = description;
		this.enabled = enabled;
		this.locked = locked;
		this.authorized = authorized;
		this.licensed = licensed;
		this.licenseInstalled = licenseInstalled;
		this.additionalText = additionalText;
	}

	/** The feature id. */
	public String getKey()
	{
		return key;
	}

	/** The description. */
	public String getDescription()
	{
		return description;
	}

	/** True when enabled. */
	public boolean isEnabled()
	{
		return enabled;
	}

	/** True when it cannot be changed at run time. */
	public boolean isLocked()
	{
		return locked;
	}

	/** True when the user may use it. */
	public boolean isAuthorized()
	{
		return authorized;
	}

	/** True when a licence allows it. */
	public boolean isLicensed()
	{
		return licensed;
	}

	/** True when its licence is installed. */
	public boolean isLicenseInstalled()
	{
		return licenseInstalled;
	}

	/** The additional text, or null. */
	public String getAdditionalText()
	{
		return additionalText;
	}
}
