package no.dravivio.client.gui.forms.nodes;

import no.dravivio.client.gui.forms.AxxFormNode;

/**
 * A form node bound to an MBean table attribute; its value is the table model.
 */
public class Table extends AxxFormNode {

	/** Creates an empty node. */
	public Table() {
	}
}
