package no.dravivio.client.gui.table;

import no.dravivio.mgt.MOID;

/**
 * A table cell value: an object with a check mark.
 */
public class CheckedMOIDTableCell {

	private MOID moid;
	private boolean checked;
	private boolean enabled;

	/**
	 * @param moid the object
	 * @param checked true when checked
	 * @param enabled true when the user may change the check
	 */
	public CheckedMOIDTableCell(MOID moid, boolean checked, boolean enabled) {
		this.moid = moid;
		this.checked = checked;
		this.enabled = enabled;
	}

	/** @return the object. */
	public MOID getMoid() {
		return moid;
	}

	/** @return true when checked. */
	public boolean isChecked() {
		return checked;
	}

	/** @return the object's text. */
	public String toString() {
		return String.valueOf(moid);
	}
}
