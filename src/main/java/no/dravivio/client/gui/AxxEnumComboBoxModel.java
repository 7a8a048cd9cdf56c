package no.dravivio.client.gui;

import no.dravivio.common.val.AxxEnum;
import no.dravivio.common.val.AxxEnumConstraint;
import no.dravivio.common.val.AxxValueConstraint;

/**
 * Combo box model over an {@link AxxEnum}: the items are the labels its constraint allows, the
 * selected item is the enum's label, and selecting a label sets the enum's value.
 */
public class AxxEnumComboBoxModel extends AbstractEnumComboBoxModel<AxxEnum> {

	private static final long serialVersionUID = 1L;

	private boolean updateEnum = true;

	/**
	 * Creates an empty model.
	 */
	public AxxEnumComboBoxModel() {
		super(false);
	}

	/**
	 * Creates an empty model.
	 * @param updateEnum true if selecting a label sets the enum's value
	 */
	public AxxEnumComboBoxModel(boolean updateEnum) {
		this();
		this.updateEnum = updateEnum;
	}

	/**
	 * @param value the enum to show and edit
	 */
	public AxxEnumComboBoxModel(AxxEnum value) {
		this();
		setEnum(value);
	}

	protected AxxEnum[] valueSet(AxxValueConstraint c) {
		return c instanceof AxxEnumConstraint ? ((AxxEnumConstraint) c).getAxxValueSet() : null;
	}

	protected Object labelOf(AxxEnum v) {
		return v.getLabel();
	}

	/** Sets the enum to the value of the label. */
	public void setSelectedItem(Object item) {
		if (updateEnum) {
			super.setSelectedItem(item);
		}
	}

	protected void selectLabel(Object label) {
		value.setValue(label.toString());
	}
}
