package no.dravivio.client.gui.table;

import no.dravivio.client.gui.text.MaskCharDocument;

/**
 * Edits a CBKLM address (<code>c.b.k.l.m</code>): a text cell taking digits and dots only.
 */
public class CBKLMEditor extends AxxTableStringCell {

	private static final long serialVersionUID = 1L;

	/** Creates the editor. */
	public CBKLMEditor() {
		setDocument(new MaskCharDocument("0123456789."));
	}
}
