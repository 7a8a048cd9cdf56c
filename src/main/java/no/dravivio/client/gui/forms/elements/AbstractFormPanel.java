package no.dravivio.client.gui.forms.elements;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.geom.Point2D;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.client.gui.forms.AxxFormModel;
import no.dravivio.client.gui.forms.AxxFormNode;
import no.dravivio.client.gui.forms.FormUtil;
import no.dravivio.client.gui.forms.IFormElement;
import no.dravivio.client.gui.forms.ITargetable;
import no.dravivio.common.ICleanUp;
import no.dravivio.common.Logger;

/**
 * A form panel that lays its child elements out in a grid; a <code>title</code> gives it a
 * titled border.
 */
public abstract class AbstractFormPanel extends JPanel implements IFormElement, ITargetable, ICleanUp {

	private static final long serialVersionUID = 1L;

	/** The grid row of the filler that keeps a root panel's elements at the top. */
	private static final int FILLER_ROW = 10000;

	/** The node shown. */
	protected AxxFormNode node;

	/** The model of the form. */
	protected AxxFormModel model;

	private JPanel filler;

	/** Creates an empty, transparent panel with a grid layout. */
	public AbstractFormPanel() {
		super(new GridBagLayout());
		setOpaque(false);
	}

	/**
	 * @return this panel, titled by the node's <code>title</code> (the root's title is the form's
	 *         and gets no border)
	 */
	public JComponent getFormComponent(Component container, AxxFormModel model, AxxFormNode node, Object value) {
		this.node = node;
		this.model = model;
		Object title = node.getProperty("title");
		if (node.getParent() != null && title != null && !"none".equals(node.getProperty("border"))) {
			setBorder(BorderFactory.createTitledBorder(title.toString()));
		}
		return this;
	}

	/** A root panel, once shown, gets a filler below its elements that keeps them at the top. */
	public void addNotify() {
		super.addNotify();
		if (filler == null && node != null && node.getParent() == null) {
			filler = new JPanel();
			filler.setOpaque(false);
			add(filler, new GridBagConstraints(0, FILLER_ROW, 1, 1, 0.0, 1.0, GridBagConstraints.NORTH,
					GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
		}
	}

	/**
	 * @return grid constraints from <code>x y width height weight insets anchor fill</code>
	 *         (default: next row, full width, fill horizontally)
	 */
	public Object getConstraints(AxxFormNode node) {
		int x = FormUtil.getInt((String) node.getProperty("x"), 0);
		int y = FormUtil.getInt((String) node.getProperty("y"), GridBagConstraints.RELATIVE);
		int w = FormUtil.getInt((String) node.getProperty("width"), GridBagConstraints.REMAINDER);
		int h = FormUtil.getInt((String) node.getProperty("height"), 1);
		Point2D.Double weights = FormUtil.getWeights(node, new Point2D.Double(1.0, 0.0));
		return new GridBagConstraints(x, y, w, h, weights.x, weights.y,
				FormUtil.getAnchor(node, GridBagConstraints.NORTHWEST),
				FormUtil.getFill(node, GridBagConstraints.HORIZONTAL),
				FormUtil.getInsets(node, new Insets(0, 0, 5, 0)), 0, 0);
	}

	/** Nothing happens when a targeting node changes. */
	public void handleEvent(AxxFormNode source, Object value) {
	}

	/** Reads again the values of the node and the nodes under it. */
	protected void fetchData(AxxFormNode node, Component container) {
		DesktopWindow dw = DesktopWindow.getDesktopWindow(container != null ? container : this);
		AxxFormModel m = node.getModel() != null ? node.getModel() : model;
		if (m == null) {
			return;
		}
		try {
			fetch(m, dw != null ? dw : null, node);
		} catch (Exception e) {
			Logger.getLogger().error("Unable to fetch form data", e);
		}
	}

	private void fetch(AxxFormModel m, DesktopWindow dw, AxxFormNode n) throws Exception {
		m.fetchValues(dw != null ? dw.getApplicationContext() : null, n);
		for (AxxFormNode child : n.getChildren()) {
			fetch(m, dw, child);
		}
	}

	/** Drops the node. */
	public void cleanUp() {
		node = null;
		model = null;
	}
}
