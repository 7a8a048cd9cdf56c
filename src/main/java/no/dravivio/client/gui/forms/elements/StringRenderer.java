package no.dravivio.client.gui.forms.elements;

import no.dravivio.client.gui.table.AxxTableRenderer;

/**
 * Shows a value as plain text (with its unit).
 */
public class StringRenderer extends AxxTableRenderer {

	private static final long serialVersionUID = 1L;

	/** Creates an empty renderer. */
	public StringRenderer() {
	}

	/** Creates a renderer showing a text. */
	public StringRenderer(String text) {
		setText(text);
	}
}
