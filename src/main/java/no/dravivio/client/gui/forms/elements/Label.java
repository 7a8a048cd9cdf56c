package no.dravivio.client.gui.forms.elements;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;

import no.dravivio.client.gui.forms.AxxFormModel;
import no.dravivio.client.gui.forms.AxxFormNode;
import no.dravivio.client.gui.forms.FormUtil;
import no.dravivio.client.gui.forms.IFormElement;
import no.dravivio.common.lang.TranslationManager;

/**
 * A text in a form: the node's value, else its <code>text</code> (translated when it starts
 * with <code>$</code>).
 */
public class Label extends JLabel implements IFormElement {

	private static final long serialVersionUID = 1L;

	/** @return this label showing the text. */
	public JComponent getFormComponent(Component parent, AxxFormModel model, AxxFormNode node, Object value) {
		String text = value != null ? value.toString() : (String) node.getProperty("text");
		if (text != null && text.startsWith("$")) {
			text = TranslationManager.getInstance().getString(text);
		}
		setText(text);
		return this;
	}

	/** @return grid constraints from the node (default: next row, full width). */
	public Object getConstraints(AxxFormNode node) {
		int x = FormUtil.getInt((String) node.getProperty("x"), 0);
		int y = FormUtil.getInt((String) node.getProperty("y"), GridBagConstraints.RELATIVE);
		int w = FormUtil.getInt((String) node.getProperty("width"), GridBagConstraints.REMAINDER);
		return new GridBagConstraints(x, y, w, 1, 1.0, 0.0, FormUtil.getAnchor(node, GridBagConstraints.WEST),
				FormUtil.getFill(node, GridBagConstraints.HORIZONTAL), FormUtil.getInsets(node, new Insets(0, 0, 5, 0)), 0, 0);
	}
}
