package no.dravivio.client.gui;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.UIManager;
import javax.swing.border.Border;

/**
 * Shared colours and borders.
 */
public interface GUIConstants {

	/** Foreground of edited values. */
	Color EDIT_COLOR = Color.BLUE;
	/** Border of a cell without focus. */
	Border NO_CELL_BORDER = BorderFactory.createEmptyBorder(1, 1, 1, 1);
	/** Border of the focused cell. */
	Border FOCUS_CELL_BORDER = UIManager.getBorder("Table.focusCellHighlightBorder") != null
		? UIManager.getBorder("Table.focusCellHighlightBorder") : BorderFactory.createLineBorder(Color.GRAY);
}
