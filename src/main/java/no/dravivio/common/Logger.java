package no.dravivio.common;

/**
 * The program's logger: hands on to a log4j logger.
 */
public class Logger
{
	private org.apache.log4j.Logger log;

	private Logger(org.apache.log4j.Logger log)
	{
		this.log = log;
	}

	/** The logger named after the calling class. */
	public static Logger getLogger()
	{
		StackTraceElement[] st = new Throwable().getStackTrace();
		return getLogger(st.length > 1 ? st[1].getClassName() : Logger.class.getName());
	}

	/** The logger named after a class. */
	public static Logger getLogger(Class<?> cls)
	{
		return getLogger(cls.getName());
	}

	/** The logger with a name. */
	public static Logger getLogger(String name)
	{
		return new Logger(org.apache.log4j.Logger.getLogger(name));
	}

	/** Logs at level FATAL. */
	public void fatal(Object msg)
	{
		log.fatal(msg);
	}

	/** Logs at level ERROR. */
	public void error(Object msg)
	{
		log.error(msg);
	}

	/** Logs at level ERROR with an exception. */
	public void error(Object msg, Throwable t)
	{
		log.error(msg, t);
	}

	/** Logs at level WARN. */
	public void warn(Object msg)
	{
		log.warn(msg);
	}

	/** Logs at level WARN with an exception. */
	public void warn(Object msg, Throwable t)
	{
		log.warn(msg, t);
	}

	/** Logs at level INFO. */
	public void info(Object msg)
	{
		log.info(msg);
	}

	/** Logs at level INFO with an exception. */
	public void info(Object msg, Throwable t)
	{
		log.info(msg, t);
	}

	/** Logs at level DEBUG. */
	public void debug(Object msg)
	{
		log.debug(msg);
	}

	/** Logs at level DEBUG with an exception. */
	public void debug(Object msg, Throwable t)
	{
		log.debug(msg, t);
	}

	/** True when DEBUG messages are logged. */
	public boolean isDebugEnabled()
	{
		return log.isDebugEnabled();
	}
}
