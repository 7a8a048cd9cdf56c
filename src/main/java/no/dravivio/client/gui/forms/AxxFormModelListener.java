package no.dravivio.client.gui.forms;

import java.beans.PropertyChangeEvent;

/**
 * Told about changes in a form model.
 */
public interface AxxFormModelListener {

	/** A property of a node (the event source) changed. */
	void nodePropertyChanged(PropertyChangeEvent e);

	/** A message was sent to the model's listeners. */
	void notificationReceived(String message);
}
