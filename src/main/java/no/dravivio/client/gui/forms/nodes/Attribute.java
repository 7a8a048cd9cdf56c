package no.dravivio.client.gui.forms.nodes;

import no.dravivio.client.gui.forms.AxxFormNode;

/**
 * A form node bound to an MBean attribute; its value is the attribute value.
 */
public class Attribute extends AxxFormNode {

	/** Creates an empty node. */
	public Attribute() {
	}
}
