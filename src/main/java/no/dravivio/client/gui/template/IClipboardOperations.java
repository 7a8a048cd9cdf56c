package no.dravivio.client.gui.template;

/**
 * Copy, cut and paste of the selection.
 */
public interface IClipboardOperations {

	/** Copies the selection. */
	void copy();

	/** Cuts the selection. */
	void cut();

	/** Pastes the clipboard. */
	void paste();
}
