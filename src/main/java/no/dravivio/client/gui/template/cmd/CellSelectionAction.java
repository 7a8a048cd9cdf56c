package no.dravivio.client.gui.template.cmd;

import java.lang.reflect.Method;

import javax.swing.Action;

import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.gui.template.ISelectOperations;

/**
 * Switches the active table between cell and row selection (its setCellSelection(boolean)).
 */
public class CellSelectionAction extends TemplateAction {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates the toggle "CellSelection".
	 */
	public CellSelectionAction() {
		super("CellSelection", "Cell Selection", "TableCellSelect.gif", "Select cells instead of rows", "", 'E');
		putValue(Action.SELECTED_KEY, Boolean.FALSE);
	}

	/** Shows whether cell selection is on. */
	public void setToggleState(boolean on) {
		putValue(Action.SELECTED_KEY, Boolean.valueOf(on));
	}

	/**
	 * Flips the selection mode of the active table.
	 */
	public AxxResult execute(AxxParam param) {
		Object t = target(ISelectOperations.class);
		if (t == null) {
			return AxxResult.error("No table");
		}
		boolean cells = !Boolean.TRUE.equals(getValue(Action.SELECTED_KEY));
		try {
			Method m = t.getClass().getMethod("setCellSelection", boolean.class);
			m.invoke(t, Boolean.valueOf(cells));
		} catch (Exception e) {
			return AxxResult.error("Cell selection not supported");
		}
		putValue(Action.SELECTED_KEY, Boolean.valueOf(cells));
		return OK;
	}
}
