package no.dravivio.client.gui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

import no.dravivio.common.val.AxxMOIDEnum;
import no.dravivio.common.val.AxxMOIDEnumConstraint;
import no.dravivio.common.val.AxxValueConstraint;

/**
 * Combo box model over an {@link AxxMOIDEnum}: the items are the labels (objects) of its
 * constraint, the selected item is the enum's label, and selecting a label selects it in the enum.
 */
public class AxxMOIDEnumComboBoxModel extends AbstractListModel implements ComboBoxModel {

	private static final long serialVersionUID = 1L;

	private AxxMOIDEnum value;
	private List<Object> labels = new ArrayList<Object>();
	private boolean sorted;

	/**
	 * @param sorted true to list the labels alphabetically (by their text)
	 */
	public AxxMOIDEnumComboBoxModel(boolean sorted) {
		this.sorted = sorted;
	}

	/**
	 * Sets the enum to show and edit.
	 * @param value the enum, or null for an empty model
	 */
	public void setEnum(AxxMOIDEnum value) {
		this.value = value;
		labels = new ArrayList<Object>();
		if (value != null) {
			AxxValueConstraint c = value.getConstraint();
			if (c instanceof AxxMOIDEnumConstraint) {
				AxxMOIDEnum[] set = ((AxxMOIDEnumConstraint) c).getAxxValueSet();
				for (int i = 0; i < set.length; i++) {
					labels.add(set[i].getLabel());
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
	 * @return the enum, holding the selected value
	 */
	public AxxMOIDEnum getEnum() {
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
			value.selectLabel(item);
			fireContentsChanged(this, -1, -1);
		}
	}

	/** The label of the enum's value. */
	public Object getSelectedItem() {
		return value == null ? null : value.getLabel();
	}
}
