package no.dravivio.client.gui;

import no.dravivio.common.val.AxxMOIDEnum;
import no.dravivio.common.val.AxxMOIDEnumConstraint;
import no.dravivio.common.val.AxxValueConstraint;

/**
 * Combo box model over an {@link AxxMOIDEnum}: the items are the labels (objects) of its
 * constraint, the selected item is the enum's label, and selecting a label selects it in the enum.
 */
public class AxxMOIDEnumComboBoxModel extends AbstractEnumComboBoxModel<AxxMOIDEnum> {

	private static final long serialVersionUID = 1L;

	/**
	 * @param sorted true to list the labels alphabetically (by their text)
	 */
	public AxxMOIDEnumComboBoxModel(boolean sorted) {
		super(sorted);
	}

	protected AxxMOIDEnum[] valueSet(AxxValueConstraint c) {
		return c instanceof AxxMOIDEnumConstraint ? ((AxxMOIDEnumConstraint) c).getAxxValueSet() : new AxxMOIDEnum[0];
	}

	protected Object labelOf(AxxMOIDEnum v) {
		return v.getLabel();
	}

	protected void selectLabel(Object label) {
		value.selectLabel(label);
	}
}
