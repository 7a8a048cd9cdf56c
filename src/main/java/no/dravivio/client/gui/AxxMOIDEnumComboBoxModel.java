package no.dravivio.client.gui;

import no.dravivio.common.val.AxxMOIDEnum;
import no.dravivio.common.val.AxxMOIDEnumConstraint;
import no.dravivio.common.val.AxxValueConstraint;

/**
 * Combo box model over an {@link AxxMOIDEnum}: the items are the values its constraint allows
 * (each an AxxMOIDEnum), the selected item is the chosen one, and, if asked, choosing an item
 * selects its label in the enum itself.
 */
public class AxxMOIDEnumComboBoxModel extends AbstractEnumComboBoxModel<AxxMOIDEnum> {

	private static final long serialVersionUID = 1L;

	private boolean updateEnum;
	private Object selected;

	/**
	 * @param updateEnum true if choosing an item selects its label in the enum
	 */
	public AxxMOIDEnumComboBoxModel(boolean updateEnum) {
		super(false);
		this.updateEnum = updateEnum;
	}

	public void setEnum(AxxMOIDEnum value) {
		selected = value;
		super.setEnum(value);
	}

	protected AxxMOIDEnum[] valueSet(AxxValueConstraint c) {
		return c instanceof AxxMOIDEnumConstraint ? ((AxxMOIDEnumConstraint) c).getAxxValueSet() : new AxxMOIDEnum[0];
	}

	/** The items are the enum values themselves. */
	protected Object labelOf(AxxMOIDEnum v) {
		return v;
	}

	protected void selectLabel(Object item) {
		if (updateEnum) {
			value.selectLabel(((AxxMOIDEnum) item).getLabel());
		}
	}

	public void setSelectedItem(Object item) {
		selected = item;
		super.setSelectedItem(item);
	}

	/** The chosen item (at first the enum itself). */
	public Object getSelectedItem() {
		return selected;
	}
}
