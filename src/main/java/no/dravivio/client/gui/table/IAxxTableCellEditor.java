package no.dravivio.client.gui.table;

import javax.swing.table.TableCellEditor;

/**
 * A table cell editor that says how many clicks start editing.
 */
public interface IAxxTableCellEditor extends TableCellEditor {

	/** @return the number of clicks that start editing. */
	int getClickCountToStart();
}
