package no.dravivio.client.gui.template;

/**
 * Selection commands of a table or list.
 */
public interface ISelectOperations {

	/** Selects everything. */
	void selectAll();

	/** Selects nothing. */
	void clearSelection();

	/** Inverts the selection. */
	void invertSelection();
}
