package no.dravivio.client.appl.bugreport;

import java.io.InputStream;
import java.io.OutputStream;

import javax.swing.JComponent;

import no.dravivio.client.gui.ApplicationContext;

/**
 * A plugin of the bug reporter: adds its own panel and data to a bug report.
 */
public abstract class BugAdapter
{
	/** The reporter runs inside the client. */
	public static final int MODULE_CLIENT = 1;

	/** The context used to report errors. */
	protected ApplicationContext applicationContext;

	/** The mode the reporter runs in. */
	protected int mode = MODULE_CLIENT;

	/**
	 * @param m a mode
	 * @return true when the reporter runs in that mode
	 */
	public boolean isMode(int m)
	{
		return mode == m;
	}

	/** @return the plugin's panel */
	public abstract JComponent getUI();

	/** Reads the plugin's saved settings. */
	public abstract void load(InputStream s);

	/** Writes the plugin's settings. */
	public abstract void save(OutputStream s) throws Exception;

	/** @return the plugin id */
	public abstract String getPluginId();

	/** @return the plugin version */
	public abstract String getPluginVersion();

	/** @return the constructor bindings, or null */
	public abstract Class[] getPluginBindings();

	/** @return the order among plugins */
	public abstract int getOrder();

	/** @return the settings file name */
	public abstract String getFilename();

	/** @return true when the user's data was taken */
	public abstract boolean gatherData();

	/** @return true when the plugin can be used */
	public abstract boolean isSupported();
}
