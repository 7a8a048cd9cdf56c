package no.dravivio.client.gui.table.cmd;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import no.dravivio.client.gui.table.AxxTable;

/**
 * Popup menu action of a table: Inverts the row selection.
 */
public class InvertSelection extends AbstractAction {

	private static final long serialVersionUID = 1L;

	private AxxTable table;

	/** @param table the table acted on */
	public InvertSelection(AxxTable table) {
		super("Invert Selection");
		this.table = table;
	}

	/** Inverts the row selection. */
	public void actionPerformed(ActionEvent e) {
		table.invertSelection();
	}
}
