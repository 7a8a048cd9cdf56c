package no.dravivio.client.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import no.dravivio.mgt.MOID;

/**
 * Tells GUIMOIDListeners about changed GUIMOIDs, and wraps the MOIDs held in maps (e.g.
 * notifications) as GUIMOIDs.
 */
public class GUIMOIDContainer
{
	private static final GUIMOIDContainer instance = new GUIMOIDContainer();

	private final List<GUIMOIDListener> listeners = new ArrayList<GUIMOIDListener>();

	private GUIMOIDContainer()
	{
	}

	/** @return the container */
	public static GUIMOIDContainer getInstance()
	{
		return instance;
	}

	/** Adds a listener. */
	public synchronized void addUpdateListener(GUIMOIDListener listener)
	{
		if (listener != null && !listeners.contains(listener))
		{
			listeners.add(listener);
		}
	}

	/** Removes a listener. */
	public synchronized void removeUpdateListener(GUIMOIDListener listener)
	{
		listeners.remove(listener);
	}

	/**
	 * Tells every listener that the GUIMOID changed.
	 * @param moid the changed GUIMOID
	 */
	public void fireUpdate(GUIMOID moid)
	{
		List<GUIMOIDListener> copy;
		synchronized (this)
		{
			copy = new ArrayList<GUIMOIDListener>(listeners);
		}
		for (GUIMOIDListener l : copy)
		{
			l.moidUpdate(moid);
		}
	}

	/**
	 * Replaces each MOID value of the map by its GUIMOID.
	 * @param map e.g. a notification
	 */
	public <K> void convert(Map<K, Object> map)
	{
		for (Map.Entry<K, Object> e : map.entrySet())
		{
			if (e.getValue() instanceof MOID && !(e.getValue() instanceof GUIMOID))
			{
				e.setValue(GUIMOID.getInstance((MOID) e.getValue()));
			}
		}
	}
}
