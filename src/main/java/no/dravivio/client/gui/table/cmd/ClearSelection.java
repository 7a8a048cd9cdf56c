package no.dravivio.client.gui.table.cmd;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import no.dravivio.client.gui.table.AxxTable;

/**
 * Popup menu action of a table: Clears the selection.
 */
public class ClearSelection extends AbstractAction {

	private static final long serialVersionUID = 1L;

	private AxxTable table;

	/** @param table the table acted on */
	public ClearSelection(AxxTable table) {
		super("Clear Selection");
		this.table = table;
	}

	/** Clears the selection. */
	public void actionPerformed(ActionEvent e) {
		table.clearSelection();
	}
}
