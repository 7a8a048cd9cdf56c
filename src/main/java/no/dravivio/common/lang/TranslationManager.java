package no.dravivio.common.lang;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.text.MessageFormat;
import java.util.Properties;

import no.dravivio.common.Logger;

/**
 * Gives the shown text for a text key. Keys start with '$' (e.g. "$LogonDialog.IP_VAL"); texts
 * come from {@code ../res/lang/Translation.properties} (UTF-8), stored without the '$'.
 * Any other string, and a key with no text, is given back unchanged.
 */
public class TranslationManager
{
	/** The text file. */
	public static final String FILE = "../res/lang/Translation.properties";

	private static TranslationManager instance;
	private static Logger log = Logger.getLogger(TranslationManager.class);

	private Properties texts = new Properties();

	private TranslationManager()
	{
		Reader r = null;
		try
		{
			r = new InputStreamReader(new FileInputStream(FILE), "UTF-8");
			texts.load(r);
		}
		catch (IOException e)
		{
			log.warn("No texts read from " + FILE + ": " + e.getMessage());
		}
		finally
		{
			try
			{
				if (r != null)
					r.close();
			}
			catch (IOException e)
			{
			}
		}
	}

	/** The single instance, made on first use. */
	public static synchronized TranslationManager getInstance()
	{
		if (instance == null)
			instance = new TranslationManager();
		return instance;
	}

	/** The text for a '$' key; anything else unchanged. */
	public String getString(String key)
	{
		if (key == null || !key.startsWith("$"))
			return key;
		String text = texts.getProperty(key.substring(1));
		return text != null ? text : key;
	}

	/** The text for a key within a family (stored as "family.key"), or the key unchanged. */
	public String getString(String family, String key)
	{
		return texts.getProperty(family + "." + key, key);
	}

	/** The text for a key with {0}, {1}, ... filled from the arguments. */
	public String getFormattedString(String key, Object[] args)
	{
		return MessageFormat.format(getString(key), args);
	}
}
