package no.dravivio.client.gui.action;

/**
 * Listens for changes of the active objects of an application context.
 */
public interface IContextChangeListener {

	/**
	 * Called when an active object of a watched key changed.
	 */
	void contextChanged(ContextChangeEvent e);
}
