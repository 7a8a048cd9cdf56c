/*
 * Renders a reference as a blue label whose click opens the referenced object. getFormComponent
 * stores the model, node and value that open reads later. The address is the model's current path
 * plus the reference's MOID, handed to the nearest enclosing window implementing IOpenLinks.
 */
package no.dravivio.client.gui.forms.elements;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JLabel;

import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.client.gui.IOpenLinks;
import no.dravivio.client.gui.addressing.Address;
import no.dravivio.client.gui.addressing.MOIDPath;
import no.dravivio.client.gui.forms.AxxFormModel;
import no.dravivio.client.gui.forms.AxxFormNode;
import no.dravivio.client.gui.forms.IFormRenderer;
import no.dravivio.client.util.GUIMOID;
import no.dravivio.mgt.AttRef;
import no.dravivio.mgt.MOID;

/**
 * A link to a complex or table attribute; clicking it opens the referenced object
 * (<code>object://&lt;path&gt;?id=&lt;attribute&gt;,title=&lt;text&gt;</code>) in the window.
 */
public class Hyperlink extends JLabel implements IFormRenderer {

	private static final long serialVersionUID = 1L;

	private AxxFormModel model;
	private AxxFormNode node;
	private Object value;

	/** Creates a link. */
	public Hyperlink() {
		setForeground(Color.blue);
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				open();
			}
		});
	}

	/** @return this link for the node's value (a reference). */
	public JComponent getFormComponent(Component parent, AxxFormModel model, AxxFormNode node, Object value) {
		this.model = model;
		this.node = node;
		// A null value keeps the earlier reference, so re-rendering without one still opens the
		// last target.
		if (value != null) {
			this.value = value;
		}
		return this;
	}

	private void open() {
		MOID moid = value instanceof AttRef ? ((AttRef) value).getMoid() : null;
		// Nothing opens without an AttRef holding a MOID, before a node has been set, or while the
		// label is disabled.
		if (moid == null || node == null || !isEnabled()) {
			return;
		}
		Address current = model != null ? model.getAddress() : null;
		// Cloning keeps the model's own path unchanged when the MOID is appended; without an
		// address the path starts empty.
		MOIDPath path = current != null && current.getMOIDPath() != null ? current.getMOIDPath().getClone() : new MOIDPath();
		path.add(GUIMOID.getInstance(moid));
		Address address = new Address("object://" + path + "?id=" + node.getId() + ",title=" + getText());
		DesktopWindow dw = DesktopWindow.getDesktopWindow(this);
		// If no parent window can open links, the click is dropped.
		while (dw != null && !(dw instanceof IOpenLinks)) {
			dw = dw.getDesktopParent();
		}
		if (dw != null) {
			((IOpenLinks) dw).openLink(address);
		}
	}
}
