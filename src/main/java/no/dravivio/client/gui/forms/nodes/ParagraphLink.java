package no.dravivio.client.gui.forms.nodes;

import no.dravivio.client.gui.forms.AxxFormNode;

/**
 * A form node for a link that runs a command (property <code>command</code>).
 */
public class ParagraphLink extends AxxFormNode {

	/** Creates an empty node. */
	public ParagraphLink() {
	}

}
