package no.dravivio.client.util;

import no.dravivio.mgt.MOID;

/**
 * Told when network elements are added to or removed from the management layer
 * (see MgtUtil.addNeListener).
 */
public interface NeListener
{
	/**
	 * @param moid the NE added
	 */
	void addNe(MOID moid);

	/**
	 * @param moid the NE removed
	 */
	void removeNe(MOID moid);
}
