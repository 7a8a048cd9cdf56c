package no.dravivio.client.gui.table;

import java.util.Map;

import javax.swing.table.TableModel;

import no.dravivio.mgt.rule.inf.IBusinessRule;

/**
 * A table model that records which rows were added, edited and deleted since the last save.
 */
public interface IAxxTableModel extends TableModel {

	/** @return the id of a row. */
	Object getRowId(int row);

	/** @return the edited rows. */
	Map getEditedRows();

	/** @return true when the row was edited. */
	boolean isRowEdited(int row);

	/** Forgets the recorded changes. */
	void clearMarkedRows();

	/** Marks a row as deleted (or not). */
	void markRowAsDeleted(int row, boolean deleted);

	/** @return true when rows were deleted. */
	boolean hasDeletedRows();

	/** @return the deleted rows. */
	Map getDeletedRows();

	/** @return the added rows. */
	Map getAddedRows();

	/** @return true when anything changed. */
	boolean hasChanges();

	/** @return true when rows were edited. */
	boolean hasEditedRows();

	/** @return true when rows were added. */
	boolean hasAddedRows();

	/** @return true when the row was added. */
	boolean isRowAdded(int row);

	/** @return true when the row was deleted. */
	boolean isRowDeleted(int row);

	/** @return the business rule, or null. */
	IBusinessRule getBusinessRule();

	/** Sets the business rule. */
	void setBusinessRule(IBusinessRule rule);

	/** Removes all rows. */
	void removeAll();
}
