package no.dravivio.mgt.rule.inf;

import no.dravivio.mgt.MOID;

/**
 * Gives a business rule the contexts (e.g. table rows or objects) it works in and their values.
 */
public interface IContextProvider
{
	/** @return the contexts */
	Object[] getContexts();

	/**
	 * @param context a context
	 * @param name attribute name
	 * @return the attribute's value in the context, or null
	 */
	Object getValue(Object context, String name);

	/**
	 * @param context a context
	 * @return the MOID of the context, or null
	 */
	MOID getMOID(Object context);
}
