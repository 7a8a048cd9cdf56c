package no.dravivio.mgt.deploy;

import java.util.Set;

/**
 * A configuration container of MBean descriptions that knows the class hierarchy.
 */
public interface MBeanConfigContainer
{
	/**
	 * @param className class name
	 * @return names of its ancestor classes
	 */
	Set<String> getAncestors(String className);

	/**
	 * @param className class name
	 * @return names of its descendant classes
	 */
	Set<String> getDescendants(String className);
}
