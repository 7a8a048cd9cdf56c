package no.dravivio.client.gui.table;

import java.util.Map;

import no.dravivio.client.util.Filter;

/**
 * Gives what a table view needs to know of the table at an address path.
 */
public interface ITableProvider {

	/** @return the table access bits (1 create, 2 delete). */
	int getTableConstraints(String path);

	/**
	 * @param path the address path of the table
	 * @param filter a column filter, or null for all columns
	 * @return column groups: group name to the column constraints (id to PropertyConstraint)
	 */
	Map getGroups(String path, Filter filter);
}
