package no.dravivio.common.db.protocol;

import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.util.HashMap;
import java.util.Map;

/**
 * Gives URL stream handlers for the program's own URL protocols (e.g. "config:"), each made
 * from the handler class added for it.
 */
public class TMNHandlerFactory implements URLStreamHandlerFactory
{
	private static TMNHandlerFactory instance = new TMNHandlerFactory();

	private Map<String, Class<?>> handlers = new HashMap<String, Class<?>>();

	private TMNHandlerFactory()
	{
	}

	/** The single instance. */
	public static TMNHandlerFactory getInstance()
	{
		return instance;
	}

	/** Adds the handler class (a URLStreamHandler with a no-arg constructor) for a protocol. */
	public synchronized void addHandlerClass(String protocol, Class<?> handlerClass)
	{
		handlers.put(protocol, handlerClass);
	}

	/** A new handler for a protocol, or null for the JDK's own. */
	public synchronized URLStreamHandler createURLStreamHandler(String protocol)
	{
		Class<?> c = handlers.get(protocol);
		if (c == null)
			return null;
		try
		{
			return (URLStreamHandler) c.getDeclaredConstructor().newInstance();
		}
		catch (Exception e)
		{
			return null;
		}
	}
}
