package no.dravivio.client.gui.forms.elements;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JLabel;

import no.dravivio.client.gui.forms.AxxFormModel;
import no.dravivio.client.gui.forms.AxxFormNode;
import no.dravivio.client.gui.forms.IFormRenderer;

/**
 * Stands in for a form element that could not be made: shows the node's tag in red.
 */
public class UnknownElement extends JLabel implements IFormRenderer {

	private static final long serialVersionUID = 1L;

	/** Creates the placeholder. */
	public UnknownElement() {
		setForeground(Color.red);
		setText("?");
	}

	/** @return this label naming the node's tag. */
	public JComponent getFormComponent(Component parent, AxxFormModel model, AxxFormNode node, Object value) {
		setText("<" + node.getTag() + ">");
		return this;
	}
}
