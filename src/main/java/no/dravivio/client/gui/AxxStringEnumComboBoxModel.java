package no.dravivio.client.gui;

import no.dravivio.common.val.AxxStringEnum;
import no.dravivio.common.val.AxxStringEnumConstraint;
import no.dravivio.common.val.AxxValueConstraint;

/**
 * Combo box model over an {@link AxxStringEnum}: the items are the labels its constraint allows,
 * the selected item is the enum's label, and selecting a label selects it in the enum.
 */
public class AxxStringEnumComboBoxModel extends AbstractEnumComboBoxModel<AxxStringEnum> {

	private static final long serialVersionUID = 1L;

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
		super(sorted);
	}

	protected AxxStringEnum[] valueSet(AxxValueConstraint c) {
		return c instanceof AxxStringEnumConstraint ? ((AxxStringEnumConstraint) c).getAxxValueSet() : null;
	}

	protected Object labelOf(AxxStringEnum v) {
		return v.getLabel();
	}

	protected void selectLabel(Object label) {
		value.selectLabel(label.toString());
	}
}
