package no.dravivio.client.gui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

import no.dravivio.common.val.AxxValue;
import no.dravivio.common.val.AxxValueConstraint;

/**
 * Combo box model over an enum value: the items are the labels its constraint allows, the
 * selected item is the enum's label, and selecting a label selects it in the enum.
 */
public abstract class AbstractEnumComboBoxModel<V extends AxxValue> extends AbstractListModel implements ComboBoxModel {

	private static final long serialVersionUID = 1L;

	/** The enum shown and edited, or null. */
	protected V value;
	private List<Object> labels = new ArrayList<Object>();
	private boolean sorted;

	/**
	 * @param sorted true to list the labels alphabetically (by their text)
	 */
	protected AbstractEnumComboBoxModel(boolean sorted) {
		this.sorted = sorted;
	}

	/**
	 * Sets the enum to show and edit.
	 * @param value the enum, or null for an empty model
	 */
	public void setEnum(V value) {
		this.value = value;
		labels = new ArrayList<Object>();
		if (value != null) {
			V[] set = valueSet(value.getConstraint());
			if (set == null) {
				labels.add(labelOf(value));
			} else {
				for (int i = 0; i < set.length; i++) {
					labels.add(labelOf(set[i]));
				}
			}
			if (sorted) {
				Collections.sort(labels, new Comparator<Object>() {
					public int compare(Object a, Object b) {
						return String.valueOf(a).compareTo(String.valueOf(b));
					}
				});
			}
		}
		fireContentsChanged(this, -1, -1);
	}

	/**
	 * @return the values the constraint allows, or null to list only the enum's own label
	 */
	protected abstract V[] valueSet(AxxValueConstraint c);

	/**
	 * @return the label of an enum value
	 */
	protected abstract Object labelOf(V v);

	/**
	 * Selects the label in the enum.
	 */
	protected abstract void selectLabel(Object label);

	/**
	 * @return the enum, holding the selected value
	 */
	public V getEnum() {
		return value;
	}

	/** The number of labels. */
	public int getSize() {
		return labels.size();
	}

	/** The label at the index. */
	public Object getElementAt(int index) {
		return labels.get(index);
	}

	/** Selects the label in the enum. */
	public void setSelectedItem(Object item) {
		if (value != null && item != null) {
			selectLabel(item);
			fireContentsChanged(this, -1, -1);
		}
	}

	/** The label of the enum's value. */
	public Object getSelectedItem() {
		return value == null ? null : labelOf(value);
	}
}
