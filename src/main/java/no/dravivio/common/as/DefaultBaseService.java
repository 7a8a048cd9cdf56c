package no.dravivio.common.as;

import java.util.Properties;

/**
 * A service that keeps its name, its properties and whether it is running.
 */
public class DefaultBaseService implements BaseService
{
	private String name;
	private Properties properties = new Properties();
	private boolean running;

	/** Sets the name and properties. */
	public void init(String name, Properties props)
	{
		this.name = name;
		if (props != null)
			properties = props;
	}

	/** Marks the service as running. */
	public void startup()
	{
		running = true;
	}

	/** Marks the service as stopped. */
	public void shutdown()
	{
		running = false;
	}

	/** The service name. */
	public String getName()
	{
		return name;
	}

	/** The properties given by {@link #init(String, Properties)}. */
	public Properties getProperties()
	{
		return properties;
	}

	/** True between startup and shutdown. */
	public boolean isRunning()
	{
		return running;
	}
}
