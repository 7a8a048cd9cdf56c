package no.dravivio.client.gui.forms;

/**
 * An element that reacts when a node naming it in <code>target</code> changes.
 */
public interface ITargetable {

	/** Called with the source node and its new value. */
	void handleEvent(AxxFormNode source, Object value);
}
