package no.dravivio.common.config;

import java.io.IOException;
import java.io.InputStream;

/**
 * Where the content of a configuration container is read from.
 */
public interface ConfigSource
{
	/** @return the source id */
	SourceId getId();

	/**
	 * @return the content (an XML document)
	 * @throws IOException when it cannot be read
	 */
	InputStream open() throws IOException;
}
