package no.dravivio.client.gui.table.cmd;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import no.dravivio.client.gui.table.AxxTable;

/**
 * Popup menu action of a table: Selects all rows.
 */
public class SelectAll extends AbstractAction {

	private static final long serialVersionUID = 1L;

	private AxxTable table;

	/** @param table the table acted on */
	public SelectAll(AxxTable table) {
		super("Select All");
		this.table = table;
	}

	/** Selects all rows. */
	public void actionPerformed(ActionEvent e) {
		table.selectAll();
	}
}
