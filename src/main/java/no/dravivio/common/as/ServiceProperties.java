package no.dravivio.common.as;

import java.util.Properties;

/**
 * The properties of one service; a key it does not set is looked up in its profile.
 */
public class ServiceProperties extends Properties
{
	private static final long serialVersionUID = 1L;

	private transient ServiceProfile profile;

	/** Empty service properties backed by a profile. */
	public ServiceProperties(ServiceProfile profile)
	{
		super(profile.getProperties());
		this.profile = profile;
	}

	/** The profile the service belongs to. */
	public ServiceProfile getServiceProfile()
	{
		return profile;
	}
}
