package no.dravivio.client.gui;

import java.awt.Component;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

/**
 * The area at the top of a window holding its tool bars in rows.
 */
public class ToolbarContainer extends JPanel {

	private static final long serialVersionUID = 1L;

	private List<Component> bars = new ArrayList<Component>();
	private Map<Component, ToolbarConstraints> constraints = new HashMap<Component, ToolbarConstraints>();

	/**
	 * Creates the empty container.
	 */
	public ToolbarContainer() {
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
	}

	/**
	 * Adds a tool bar at the given place.
	 */
	public void addToolbar(Component bar, ToolbarConstraints c) {
		bars.remove(bar);
		bars.add(bar);
		constraints.put(bar, c);
		relayout();
	}

	/**
	 * Moves a tool bar.
	 */
	public void setToolbarConstraints(Component bar, ToolbarConstraints c) {
		if (bars.contains(bar)) {
			constraints.put(bar, c);
			relayout();
		}
	}

	/**
	 * Removes a tool bar (or menu bar); unknown ones are ignored.
	 */
	public void remove(Component bar) {
		if (bar != null && bars.remove(bar)) {
			constraints.remove(bar);
			relayout();
		}
	}

	/**
	 * Shows or hides the button texts of the tool bars (icons only when hidden).
	 */
	public void setShowLabels(boolean show) {
		for (int i = 0; i < bars.size(); i++) {
			if (bars.get(i) instanceof java.awt.Container) {
				Component[] cs = ((java.awt.Container) bars.get(i)).getComponents();
				for (int j = 0; j < cs.length; j++) {
					if (cs[j] instanceof javax.swing.AbstractButton && ((javax.swing.AbstractButton) cs[j]).getIcon() != null) {
						((javax.swing.AbstractButton) cs[j]).setHideActionText(!show);
					}
				}
			}
		}
	}

	/**
	 * The tool bar with that id or name, or null.
	 */
	public Toolbar getToolbar(String idOrName) {
		for (int i = 0; i < bars.size(); i++) {
			if (bars.get(i) instanceof Toolbar) {
				Toolbar t = (Toolbar) bars.get(i);
				if (idOrName.equals(t.getId()) || idOrName.equals(t.getName())) {
					return t;
				}
			}
		}
		return null;
	}

	/** The tool bars in order. */
	public List<Component> getToolbars() {
		return new ArrayList<Component>(bars);
	}

	private void relayout() {
		super.removeAll();
		List<Component> sorted = new ArrayList<Component>(bars);
		Collections.sort(sorted, new Comparator<Component>() {
			public int compare(Component a, Component b) {
				ToolbarConstraints ca = constraints.get(a);
				ToolbarConstraints cb = constraints.get(b);
				return ca.row != cb.row ? ca.row - cb.row : ca.position - cb.position;
			}
		});
		JPanel row = null;
		int rowNo = Integer.MIN_VALUE;
		for (int i = 0; i < sorted.size(); i++) {
			Component c = sorted.get(i);
			int r = constraints.get(c).row;
			if (row == null || r != rowNo) {
				row = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
				add(row);
				rowNo = r;
			}
			row.add(c);
		}
		revalidate();
		repaint();
	}
}
