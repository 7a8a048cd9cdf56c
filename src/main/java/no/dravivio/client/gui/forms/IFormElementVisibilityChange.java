package no.dravivio.client.gui.forms;

import java.awt.Component;

/**
 * An element that shows or hides a component itself.
 */
public interface IFormElementVisibilityChange {

	/** Shows or hides the component. */
	void setVisible(Component comp, boolean visible);
}
