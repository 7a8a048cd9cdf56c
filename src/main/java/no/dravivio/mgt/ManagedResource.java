package no.dravivio.mgt;

/**
 * A resource that holds managed objects (a network element, or the server database).
 */
public interface ManagedResource {

	/** @return the id of the resource */
	RID getRID();

	/** @return the equipment type of the resource, or null */
	String getEquipmentType();

	/**
	 * Deletes an object on the resource.
	 * @param moid the object
	 * @throws OperationException when it cannot be deleted
	 */
	void delete(MOID moid) throws OperationException;
}
