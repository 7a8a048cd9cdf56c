package no.dravivio.client.gui.forms;

/**
 * A form element: a renderer that also says where it goes in its parent's layout.
 */
public interface IFormElement extends IFormRenderer {

	/** @return the layout constraints of the node's component in its parent. */
	Object getConstraints(AxxFormNode node);
}
