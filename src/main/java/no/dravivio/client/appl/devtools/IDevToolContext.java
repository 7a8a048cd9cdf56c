package no.dravivio.client.appl.devtools;

/**
 * Interface to be implemented by a class in order to be listed as a development tool.
 *  
 */
public interface IDevToolContext
{
    /**
     * Returns the application name.
     * @return the application name.
     */
	public String getApplicationName();
	/**
     * Returns the application description.
     * @return the application description.
     */
	public String getApplicationDescription();
}
