package no.dravivio.im.tech.shelf;

import no.dravivio.common.val.AxxEnum;

/**
 * A slot of a network element (served by the management server).
 */
public interface SlotMBean
{
	/** @return the slot number */
	int getSlotNumber();

	/** @return the module installed in the slot */
	AxxEnum getInstalledModule();
}
