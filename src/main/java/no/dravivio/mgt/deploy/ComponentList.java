package no.dravivio.mgt.deploy;

import java.util.Set;

/**
 * Lists deployed component names by kind, group, level and owner id.
 */
public interface ComponentList
{
	/**
	 * @param kind component kind (e.g. "NE")
	 * @param group group (e.g. "Wizards")
	 * @param level level of the group
	 * @param id the owner in the group (e.g. a wizard id)
	 * @return the component names (empty if none)
	 */
	Set<String> getComponentNames(String kind, String group, int level, String id);

	/**
	 * @param names a set of names
	 * @return them as an array
	 */
	String[] setToArray(Set<String> names);
}
