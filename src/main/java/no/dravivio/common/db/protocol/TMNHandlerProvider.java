package no.dravivio.common.db.protocol;

import java.net.URLStreamHandler;
import java.net.spi.URLStreamHandlerProvider;

/**
 * Makes the program's own URL protocols (those added to {@link TMNHandlerFactory}, e.g.
 * "config:") known to every URL of the program, also where no start installs the factory as the
 * URL stream handler factory. Registered in META-INF/services.
 */
public class TMNHandlerProvider extends URLStreamHandlerProvider
{
	/** The handler of {@link TMNHandlerFactory} for a protocol, or null. */
	public URLStreamHandler createURLStreamHandler(String protocol)
	{
		return TMNHandlerFactory.getInstance().createURLStreamHandler(protocol);
	}
}
