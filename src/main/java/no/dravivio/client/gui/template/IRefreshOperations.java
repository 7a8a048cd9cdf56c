package no.dravivio.client.gui.template;

/**
 * Reloading of what is shown.
 */
public interface IRefreshOperations {

	/** Reloads what is shown. */
	void refresh();
}
