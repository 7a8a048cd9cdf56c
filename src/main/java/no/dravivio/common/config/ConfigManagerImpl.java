package no.dravivio.common.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import no.dravivio.common.Logger;
import no.dravivio.common.as.DefaultBaseService;

/**
 * The configuration store read from files. {@code ConfigTypes.properties} in the configuration
 * folder maps each type to its container class; the containers of a type are the XML files in the
 * folder of that name. Setting "configRoot" changes the folder (default ../res/config/).
 */
public class ConfigManagerImpl extends DefaultBaseService implements ConfigManager
{
	private String root = ConfigurationFileUtil.CONFIG_ROOT;
	private final Map<String, ConfigTypeManager> types = new HashMap<String, ConfigTypeManager>();

	/** A store over the default configuration folder. */
	public ConfigManagerImpl()
	{
	}

	/**
	 * @param props settings (key "configRoot")
	 */
	public ConfigManagerImpl(Properties props)
	{
		init(props);
	}

	/** {@inheritDoc} */
	public void init(Properties props)
	{
		if (props != null && props.getProperty("configRoot") != null)
		{
			root = props.getProperty("configRoot");
		}
	}

	/** Sets the service name and reads "configRoot" from the properties. */
	public void init(String name, Properties props)
	{
		super.init(name, props);
		init(props);
	}

	/** Reads the type list. */
	public synchronized void startup()
	{
		super.startup();
		types.clear();
		Properties p = new Properties();
		try
		{
			InputStream in = new FileInputStream(new File(root, "ConfigTypes.properties"));
			try
			{
				p.load(in);
			}
			finally
			{
				in.close();
			}
		}
		catch (IOException e)
		{
			Logger.getLogger().error("Could not read the configuration types", e);
		}
		for (String type : p.stringPropertyNames())
		{
			try
			{
				Class cl = Class.forName(p.getProperty(type).trim());
				types.put(type, new ConfigTypeManager(type, new File(root, type), cl));
			}
			catch (ClassNotFoundException e)
			{
				Logger.getLogger().error("No container class for configuration type " + type, e);
			}
		}
	}

	/** {@inheritDoc} */
	public synchronized ConfigTypeManager getTypeManager(String type)
	{
		return types.get(type);
	}

	/** {@inheritDoc} */
	public ConfigContainer getContainer(String type, String id, boolean init)
	{
		ConfigTypeManager tm = getTypeManager(type);
		return tm == null ? null : tm.getContainer(id, init);
	}
}
