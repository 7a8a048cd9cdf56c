package no.dravivio.client.gui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

import no.dravivio.common.val.AxxStringEnum;
import no.dravivio.common.val.AxxStringEnumConstraint;
import no.dravivio.common.val.AxxValueConstraint;

/**
 * Combo box model over an {@link AxxStringEnum}: the items are the labels its constraint allows,
 * the selected item is the enum's label, and selecting a label selects it in the enum.
 */
public class AxxStringEnumComboBoxModel extends AbstractListModel implements ComboBoxModel {

	private static final long serialVersionUID = 1L;

	private AxxStringEnum value;
	private List<String> labels = new ArrayList<String>();
	private boolean sorted;

	/**
	 * Creates an empty model with labels in constraint order.
	 */
	public AxxStringEnumComboBoxModel() {
		this(false);
	}

	/**
	 * @param sorted true to list the labels alphabetically
	 */
	public AxxStringEnumComboBoxModel(boolean sorted) {
		this.sorted = sorted;
	}

	/**
	 * Sets the enum to show and edit.
	 * @param value the enum, or null for an empty model
	 */
	public void setEnum(AxxStringEnum value) {
		this.value = value;
		labels = new ArrayList<String>();
		if (value != null) {
			AxxValueConstraint c = value.getConstraint();
			if (c instanceof AxxStringEnumConstraint) {
				AxxStringEnum[] set = ((AxxStringEnumConstraint) c).getAxxValueSet();
				for (int i = 0; i < set.length; i++) {
					labels.add(set[i].getLabel());
				}
			} else {
				labels.add(value.getLabel());
			}
			if (sorted) {
				Collections.sort(labels);
			}
		}
		fireContentsChanged(this, -1, -1);
	}

	/**
	 * @return the enum, holding the selected value
	 */
	public AxxStringEnum getEnum() {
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
			value.selectLabel(item.toString());
			fireContentsChanged(this, -1, -1);
		}
	}

	/** The label of the enum's value. */
	public Object getSelectedItem() {
		return value == null ? null : value.getLabel();
	}
}
