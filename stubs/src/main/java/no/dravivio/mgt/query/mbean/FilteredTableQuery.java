package no.dravivio.mgt.query.mbean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import no.dravivio.common.AxxIterator;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.ManagedResourceWhere;
import no.dravivio.mgt.MoAttributeList;
import no.dravivio.mgt.query.avlf.AVLFExpression;
import no.dravivio.standin.mgt.ListIterator;
import no.dravivio.standin.mgt.MgtStore;

/**
 * Stand-in for the server-side table search of a network element: the objects of a class on
 * the element's resource (in the store) whose attributes pass every expression of the where
 * clause, each as a {@link MoAttributeList}.
 */
public class FilteredTableQuery implements FilteredTableQueryMBean {

	private final MgtStore store;

	private final MOID moid;

	/**
	 * @param store the object store
	 * @param moid this object (its resource is the element searched)
	 */
	public FilteredTableQuery(MgtStore store, MOID moid) {
		this.store = store;
		this.moid = moid;
	}

	/** {@inheritDoc} */
	public AxxIterator<?> getTableRows(String className, ManagedResourceWhere where) {
		List<MoAttributeList> rows = new ArrayList<MoAttributeList>();
		for (MOID m : store.query(new MOID(className, null, moid.getResourceId()))) {
			synchronized (store) {
				Map<String, Object> values = store.get(m).attributes;
				if (passes(values, where)) {
					MoAttributeList row = new MoAttributeList(m);
					for (Map.Entry<String, Object> e : values.entrySet()) {
						row.add(e.getKey(), e.getValue());
					}
					rows.add(row);
				}
			}
		}
		return new ListIterator(rows);
	}

	private static boolean passes(Map<String, Object> values, ManagedResourceWhere where) {
		if (where == null) {
			return true;
		}
		for (AVLFExpression e : where.getAVLFExpressions()) {
			if (!e.matches(values)) {
				return false;
			}
		}
		return true;
	}
}
