package no.dravivio.client.gui.table;

import javax.swing.JComponent;

import no.dravivio.client.util.GUIMOID;
import no.dravivio.common.val.AxxMOIDEnum;
import no.dravivio.mgt.MOID;

/**
 * Renders the items of a MOID enum combo box (AxxMOIDEnum values) by their label: MOIDs with
 * their icon and label, other labels as text.
 */
public class AxxMOIDEnumRenderer extends GUIMOIDRenderer {

	private static final long serialVersionUID = 1L;

	public JComponent getComponent(Object value) {
		if (value instanceof AxxMOIDEnum) {
			Object label = ((AxxMOIDEnum) value).getLabel();
			value = label instanceof MOID ? GUIMOID.getInstance((MOID) label) : label;
		}
		return super.getComponent(value);
	}
}
