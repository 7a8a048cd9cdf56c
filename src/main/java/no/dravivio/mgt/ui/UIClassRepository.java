package no.dravivio.mgt.ui;

import java.util.HashMap;
import java.util.Map;

/**
 * Registry of UIClassInfo by class name and equipment type. A lookup for an equipment type
 * falls back to the info registered for the class alone.
 */
public class UIClassRepository
{
	private static final UIClassRepository instance = new UIClassRepository();

	private final Map<String, UIClassInfo> infos = new HashMap<String, UIClassInfo>();

	private UIClassRepository()
	{
	}

	/** @return the repository */
	public static UIClassRepository getInstance()
	{
		return instance;
	}

	private static String key(String cls, String eqType)
	{
		return eqType == null ? cls : cls + "@" + eqType;
	}

	/**
	 * Registers the info of a class.
	 * @param eqType equipment type, or null for all
	 * @param info info
	 */
	public synchronized void put(String eqType, UIClassInfo info)
	{
		infos.put(key(info.getClassName(), eqType), info);
	}

	/**
	 * @param cls class name
	 * @param eqType equipment type, or null
	 * @param createDefault create (and register) an empty info when none is found
	 * @return the info, or null
	 */
	public synchronized UIClassInfo get(String cls, String eqType, boolean createDefault)
	{
		UIClassInfo info = infos.get(key(cls, eqType));
		if (info == null && eqType != null)
		{
			info = infos.get(cls);
		}
		if (info == null && createDefault)
		{
			info = new UIClassInfo(cls, null, null);
			infos.put(key(cls, eqType), info);
		}
		return info;
	}

	/** Same as get(cls, eqType, false). */
	public UIClassInfo get(String cls, String eqType)
	{
		return get(cls, eqType, false);
	}

	/** Same as get(cls, null, false). */
	public UIClassInfo get(String cls)
	{
		return get(cls, null, false);
	}
}
