package no.dravivio.common;

/**
 * Gives values for "%context.key%" placeholders.
 */
public interface IContextProvider
{
	/**
	 * @param key the key after the context id
	 * @return the value, or null when unknown
	 */
	String getContext(String key);
}
