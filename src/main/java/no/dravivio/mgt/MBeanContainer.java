package no.dravivio.mgt;

/**
 * The container of the managed resources on the management server.
 */
public interface MBeanContainer {

	/**
	 * @param rid a resource id
	 * @return the resource, or null
	 */
	ManagedResource getMResource(RID rid);

	/**
	 * Forgets the cached view-only state of the features (after a reconnection).
	 */
	void resetViewOnlyFeatureCache();
}
