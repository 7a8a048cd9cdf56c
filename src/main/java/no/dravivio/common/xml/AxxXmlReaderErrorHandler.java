package no.dravivio.common.xml;

import no.dravivio.common.Logger;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * A SAX error handler that logs warnings and errors with the file name and position and
 * stops on fatal errors.
 */
public class AxxXmlReaderErrorHandler implements ErrorHandler
{
	private static Logger log = Logger.getLogger(AxxXmlReaderErrorHandler.class);

	private String fileName;

	/** A handler for a file. */
	public AxxXmlReaderErrorHandler(String fileName)
	{
		this.fileName = fileName;
	}

	private String where(SAXParseException e)
	{
		return fileName + ":" + e.getLineNumber() + ":" + e.getColumnNumber() + ": " + e.getMessage();
	}

	/** Logs a warning. */
	public void warning(SAXParseException e)
	{
		log.warn(where(e));
	}

	/** Logs an error. */
	public void error(SAXParseException e)
	{
		log.error(where(e));
	}

	/** Logs and throws. */
	public void fatalError(SAXParseException e) throws SAXException
	{
		log.error(where(e));
		throw e;
	}
}
