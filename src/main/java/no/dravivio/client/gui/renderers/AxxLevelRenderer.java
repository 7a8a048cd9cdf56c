package no.dravivio.client.gui.renderers;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

/**
 * Table renderer that indents a value by its level in a hierarchy: the level is the position of
 * the value's class in the list of level classes (first class flush left).
 */
public class AxxLevelRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;

	/** Indent per level in pixels. */
	public static final int INDENT = 16;

	/** The table model rendered. */
	private TableModel model;
	/** The classes of the levels, top level first. */
	protected Class[] levels;

	/**
	 * @param model the table model rendered
	 * @param levels the classes of the levels, top level first
	 */
	public AxxLevelRenderer(TableModel model, Class[] levels) {
		this.model = model;
		this.levels = levels;
	}

	/**
	 * @param value a value
	 * @return its level, 0 when its class is none of the level classes
	 */
	public int getLevel(Object value) {
		if (value != null && levels != null) {
			for (int i = 0; i < levels.length; i++) {
				if (levels[i].isInstance(value)) {
					return i;
				}
			}
		}
		return 0;
	}

	/**
	 * Renders the value indented by its level.
	 */
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		setBorder(BorderFactory.createEmptyBorder(0, 2 + getLevel(value) * INDENT, 0, 2));
		return this;
	}
}
