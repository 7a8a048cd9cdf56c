package no.dravivio.mgt;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import no.dravivio.mgt.query.avlf.AVLFExpression;

/**
 * The where clause of a table read on a managed resource: attribute expressions, an index
 * filter and a row limit.
 */
public class ManagedResourceWhere implements Serializable {

	private static final long serialVersionUID = 1L;

	private final List<AVLFExpression> expressions = new ArrayList<AVLFExpression>();

	private String indexFilter;

	private int maxRows = -1;

	/**
	 * Creates a clause that selects every row.
	 */
	public ManagedResourceWhere() {
	}

	/**
	 * @param expression an expression each row must pass
	 */
	public void addAVLFExpression(AVLFExpression expression) {
		expressions.add(expression);
	}

	/** @return the expressions each row must pass */
	public List<AVLFExpression> getAVLFExpressions() {
		return expressions;
	}

	/** @param indexFilter a filter on the row indexes */
	public void setIndexFilter(String indexFilter) {
		this.indexFilter = indexFilter;
	}

	/** @return the filter on the row indexes, or null */
	public String getIndexFilter() {
		return indexFilter;
	}

	/** @param maxRows the most rows to return */
	public void setMaxRows(int maxRows) {
		this.maxRows = maxRows;
	}

	/** @return the most rows to return, or -1 for no limit */
	public int getMaxRows() {
		return maxRows;
	}
}
