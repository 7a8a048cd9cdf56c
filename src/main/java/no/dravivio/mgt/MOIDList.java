package no.dravivio.mgt;

import java.util.ArrayList;

/**
 * A list of MOIDs, as the management server returns from a query.
 */
public class MOIDList extends ArrayList<MOID> {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates an empty list.
	 */
	public MOIDList() {
	}

	/**
	 * Adds all MOIDs of an array.
	 * @param moids the MOIDs to add
	 */
	public void add(MOID[] moids) {
		for (int i = 0; i < moids.length; i++) {
			add(moids[i]);
		}
	}

	/**
	 * @param index position
	 * @return the MOID at the position
	 */
	public MOID getMOID(int index) {
		return get(index);
	}
}
