package no.dravivio.mgt.query.mbean;

import no.dravivio.common.AxxIterator;
import no.dravivio.mgt.ManagedResourceWhere;

/**
 * Server-side table search (class no.dravivio.mgt.query.mbean.FilteredTableQuery): the rows of
 * a class that pass a where clause.
 */
public interface FilteredTableQueryMBean
{
	/**
	 * @param className class of the rows
	 * @param where filter
	 * @return the matching rows, each a MoAttributeList
	 */
	AxxIterator<?> getTableRows(String className, ManagedResourceWhere where);
}
