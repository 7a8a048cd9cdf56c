package no.dravivio.client.gui.forms;

import java.beans.PropertyChangeEvent;

/**
 * An {@link AxxFormModelListener} that does nothing.
 */
public class AxxFormModelAdapter implements AxxFormModelListener {

	/** Does nothing. */
	public void nodePropertyChanged(PropertyChangeEvent e) {
	}

	/** Does nothing. */
	public void notificationReceived(String message) {
	}
}
