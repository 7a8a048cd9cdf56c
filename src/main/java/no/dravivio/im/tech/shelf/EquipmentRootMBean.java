package no.dravivio.im.tech.shelf;

import no.dravivio.mgt.MOID;

/**
 * The root object of a network element (served by the management server).
 */
public interface EquipmentRootMBean
{
	/** @return the object id */
	MOID getId();

	/** @return the IP address the element is reached at */
	String getCurrentIP();

	/** @return the element's label */
	String getLabel();

	/** @return the product name(s) */
	String getProdName();
}
