package no.dravivio.client.gui.table;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.table.TableCellRenderer;

/**
 * A table cell renderer that can also paint itself as a tooltip.
 */
public interface IAxxTableCellRenderer extends TableCellRenderer {

	/** Paints the cell as a tooltip. */
	void paintTooltip(Graphics g);

	/** @return the preferred size. */
	Dimension getPreferredSize();

	/** Sets the background. */
	void setBackground(Color bg);

	/** Sets the foreground. */
	void setForeground(Color fg);

	/** Sets the size. */
	void setSize(Dimension size);
}
