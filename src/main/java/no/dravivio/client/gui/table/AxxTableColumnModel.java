package no.dravivio.client.gui.table;

import javax.swing.table.DefaultTableColumnModel;

import no.dravivio.client.util.Filter;

/**
 * The column model of an {@link AxxTable}: holds a filter on column ids that decides which
 * model columns the table shows.
 */
public class AxxTableColumnModel extends DefaultTableColumnModel {

	private static final long serialVersionUID = 1L;

	private Filter filter;
	private AxxTable table;

	/** @param table the table whose columns this model holds. */
	public AxxTableColumnModel(AxxTable table) {
		this.table = table;
	}

	/** Sets the column filter (null for all columns) and rebuilds the columns. */
	public void setFilter(Filter filter) {
		this.filter = filter;
		table.createDefaultColumnsFromModel();
	}

	/** @return true when the filter lets the column id through. */
	public boolean isShown(String id) {
		return filter == null || filter.isValid(id);
	}
}
