package no.dravivio.client.gui;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

import no.dravivio.common.val.AxxEnum;
import no.dravivio.common.val.AxxEnumConstraint;
import no.dravivio.common.val.AxxValueConstraint;

/**
 * Combo box model over an {@link AxxEnum}: the items are the labels its constraint allows, the
 * selected item is the enum's label, and selecting a label sets the enum's value.
 */
public class AxxEnumComboBoxModel extends AbstractListModel implements ComboBoxModel {

	private static final long serialVersionUID = 1L;

	private AxxEnum value;
	private List<String> labels = new ArrayList<String>();
	private boolean updateEnum = true;

	/**
	 * Creates an empty model.
	 */
	public AxxEnumComboBoxModel() {
	}

	/**
	 * Creates an empty model.
	 * @param updateEnum true if selecting a label sets the enum's value
	 */
	public AxxEnumComboBoxModel(boolean updateEnum) {
		this.updateEnum = updateEnum;
	}

	/**
	 * @param value the enum to show and edit
	 */
	public AxxEnumComboBoxModel(AxxEnum value) {
		setEnum(value);
	}

	/**
	 * Sets the enum to show and edit.
	 * @param value the enum, or null for an empty model
	 */
	public void setEnum(AxxEnum value) {
		this.value = value;
		labels = new ArrayList<String>();
		if (value != null) {
			AxxValueConstraint c = value.getConstraint();
			if (c instanceof AxxEnumConstraint) {
				AxxEnum[] set = ((AxxEnumConstraint) c).getAxxValueSet();
				for (int i = 0; i < set.length; i++) {
					labels.add(set[i].getLabel());
				}
			} else {
				labels.add(value.getLabel());
			}
		}
		fireContentsChanged(this, -1, -1);
	}

	/**
	 * @return the enum, holding the selected value
	 */
	public AxxEnum getEnum() {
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

	/** Sets the enum to the value of the label. */
	public void setSelectedItem(Object item) {
		if (updateEnum && value != null && item != null) {
			value.setValue(item.toString());
			fireContentsChanged(this, -1, -1);
		}
	}

	/** The label of the enum's value. */
	public Object getSelectedItem() {
		return value == null ? null : value.getLabel();
	}
}
