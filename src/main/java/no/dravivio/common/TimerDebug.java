package no.dravivio.common;

import java.util.HashMap;
import java.util.Map;

/**
 * Measures named time spans and logs them at level DEBUG.
 */
public class TimerDebug
{
	private static Logger log = Logger.getLogger(TimerDebug.class);
	private static Map<String, Long> starts = new HashMap<String, Long>();

	private TimerDebug()
	{
	}

	/** Starts a named span. */
	public static synchronized void start(String name)
	{
		starts.put(name, Long.valueOf(System.currentTimeMillis()));
	}

	/** Ends a named span and logs its length. */
	public static synchronized void stop(String name)
	{
		Long start = starts.remove(name);
		if (start != null && log.isDebugEnabled())
			log.debug(name + ": " + (System.currentTimeMillis() - start.longValue()) + " ms");
	}
}
