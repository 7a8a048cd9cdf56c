package no.dravivio.mgt;

/**
 * A managed object as seen through a proxy.
 */
public interface Mo {

	/**
	 * @return the id of the object
	 */
	MOID getId();
}
