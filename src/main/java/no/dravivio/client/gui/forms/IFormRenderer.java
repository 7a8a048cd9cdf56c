package no.dravivio.client.gui.forms;

import java.awt.Component;

import javax.swing.JComponent;

/**
 * Shows the value of a form node as a Swing component.
 */
public interface IFormRenderer {

	/**
	 * @param parent the component the element is put in
	 * @param model the form model
	 * @param node the node shown
	 * @param value the value to show
	 * @return the component that shows the node
	 */
	JComponent getFormComponent(Component parent, AxxFormModel model, AxxFormNode node, Object value);
}
