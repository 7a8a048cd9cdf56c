package no.dravivio.client.gui.filter;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ListCellRenderer;

import no.dravivio.common.Env;

/**
 * The values a filter field can take, for a combo box of a filter. Subclasses fill the list in
 * {@link #init(Env)}. The values can be kept sorted, free text can be allowed or not, and a
 * renderer can be given for the values.
 */
public class PossibleValuesList extends DefaultComboBoxModel {

	private static final long serialVersionUID = 1L;

	private boolean sorted = false;
	private boolean allowFreeText = true;
	private ListCellRenderer renderer;

	/**
	 * Fills the list; the plain list keeps what was added.
	 * @param config the configuration of the filter field
	 */
	public void init(Env config) {
	}

	/**
	 * Adds a value, in sorted position when the list is sorted.
	 */
	public void addElement(Object value) {
		if (sorted) {
			String s = String.valueOf(value);
			int i = 0;
			while (i < getSize() && String.valueOf(getElementAt(i)).compareToIgnoreCase(s) <= 0) {
				i++;
			}
			insertElementAt(value, i);
		} else {
			super.addElement(value);
		}
	}

	/**
	 * @param sorted true to keep the values sorted by their text
	 */
	public void setSorted(boolean sorted) {
		this.sorted = sorted;
	}

	/**
	 * @param allow true if the field may hold text that is none of the values
	 */
	public void setAllowFreeText(boolean allow) {
		this.allowFreeText = allow;
	}

	/**
	 * @param renderer the renderer of the values, or null for the default
	 */
	public void setRenderer(ListCellRenderer renderer) {
		this.renderer = renderer;
	}
}
