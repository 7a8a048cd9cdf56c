package no.dravivio.client.gui.table;

import java.util.ArrayList;
import java.util.Map;

import no.dravivio.common.AxxIterator;

/**
 * Writes the changes of a table model to where its rows are kept.
 */
public interface AxxMultiTableRowListener {

	/** Creates the added rows. @return the created rows (MoAttributeList or Map), in order */
	AxxIterator createRows(ArrayList rows) throws Exception;

	/** Deletes the rows. */
	AxxIterator deleteRows(ArrayList rows) throws Exception;

	/** Writes the edited values (attributes.get(i) belongs to rows.get(i)). */
	AxxIterator setRows(ArrayList rows, ArrayList attributes) throws Exception;

	/** A temporary row was replaced by the created one. */
	void rowReplaced(Map oldRow, Map newRow);
}
