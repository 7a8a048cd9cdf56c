package no.dravivio.client.gui.template;

/**
 * Adding and deleting entries.
 */
public interface IEditOperations {

	/** Adds an entry. */
	void add();

	/** Deletes the selected entry. */
	void delete();
}
