package no.dravivio.client.gui.table;

import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

import no.dravivio.common.Env;

/**
 * Base of cells that both show and edit a value (in tables and forms). The subclass gives the
 * editor component and value; this class keeps the constraints, the configuration and the
 * cell editor listeners.
 */
public abstract class AxxTableRendererEditor extends AxxTableRenderer implements IAxxTableCellEditor {

	private static final long serialVersionUID = 1L;

	/** The constraint of the values edited, or null. */
	protected PropertyConstraint eConstraints;

	/** The configuration of the editor (from the editor mapping), or null. */
	protected Env config;

	/** Sets the constraint of the values edited. */
	public void setEditorConstraints(PropertyConstraint pc) {
		eConstraints = pc;
		setRendererConstraints(pc);
	}

	/** Sets the configuration of the editor. */
	public void setConfig(Env config) {
		this.config = config;
	}

	/** @return true when the value is legal (the default accepts every value). */
	protected boolean isValid(Object value) {
		return true;
	}

	/** @return 2: a double click starts editing. */
	public int getClickCountToStart() {
		return 2;
	}

	/** Mouse events start editing after {@link #getClickCountToStart()} clicks; others at once. */
	public boolean isCellEditable(EventObject e) {
		return !(e instanceof MouseEvent) || ((MouseEvent) e).getClickCount() >= getClickCountToStart();
	}

	/** @return true. */
	public boolean shouldSelectCell(EventObject e) {
		return true;
	}

	/** Ends editing and tells the listeners. @return true */
	public boolean stopCellEditing() {
		ChangeEvent e = new ChangeEvent(this);
		for (CellEditorListener l : listenerList.getListeners(CellEditorListener.class)) {
			l.editingStopped(e);
		}
		return true;
	}

	/** Drops the edit and tells the listeners. */
	public void cancelCellEditing() {
		ChangeEvent e = new ChangeEvent(this);
		for (CellEditorListener l : listenerList.getListeners(CellEditorListener.class)) {
			l.editingCanceled(e);
		}
	}

	/** Adds a cell editor listener. */
	public void addCellEditorListener(CellEditorListener l) {
		listenerList.add(CellEditorListener.class, l);
	}

	/** Removes a cell editor listener. */
	public void removeCellEditorListener(CellEditorListener l) {
		listenerList.remove(CellEditorListener.class, l);
	}
}
