package no.dravivio.mgt;

import java.util.Map;

import no.dravivio.common.AxxIterator;

/**
 * A table object on the management server: its rows are managed objects of one class.
 */
public interface AxxMBTableMBean extends Mo {

	/** @return the row MOIDs */
	MOID[] getRows();

	/** @return class name of the rows */
	String getRowClassname();

	/** @return default values of a new row, by attribute name */
	Map<String, Object> getDefaultValues();

	/**
	 * Adds a row.
	 * @param attributes its values
	 * @return the new row
	 */
	MOID addRow(AttributeList attributes);

	/**
	 * Deletes a row.
	 * @param row the row
	 */
	void deleteRow(MOID row);

	/**
	 * @param columns attribute names, or null for all
	 * @return the rows as {@link MoAttributeList}s
	 */
	AxxIterator getAttributes(String[] columns);

	/**
	 * @param columns attribute names, or null for all
	 * @return the rows as {@link MoAttributeList}s
	 */
	AxxIterator getRowIterator(String[] columns);

	/**
	 * @param columns attribute names, or null for all
	 * @param withId true to include the "Id" attribute
	 * @return the rows as {@link MoAttributeList}s
	 */
	AxxIterator getRowIterator(String[] columns, boolean withId);

	/** @return the preferred number of rows per batch */
	int getBatchSize();

	/**
	 * Adds rows.
	 * @param rows their values
	 * @return the new rows as {@link MoAttributeList}s
	 */
	AxxIterator addRows(AttributeList[] rows);

	/**
	 * Deletes rows.
	 * @param rows the rows
	 * @return the deleted rows as {@link MoAttributeList}s
	 */
	AxxIterator deleteRows(MOIDList rows);

	/**
	 * Changes rows.
	 * @param rows the rows and their new values
	 * @return the changed rows as {@link MoAttributeList}s
	 */
	AxxIterator editRows(MoAttributeList[] rows);
}
