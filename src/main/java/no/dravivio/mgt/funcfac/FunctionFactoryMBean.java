package no.dravivio.mgt.funcfac;

/**
 * Server-side store of named values in groups (e.g. group BRANDING_PROPERTIES).
 */
public interface FunctionFactoryMBean
{
	/**
	 * @param group group name
	 * @param name value name
	 * @return the value, or null
	 */
	Object getValue(String group, String name);
}
