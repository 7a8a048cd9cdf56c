package no.dravivio.mgt;

/**
 * The features a network element offers, as the management server reports them.
 */
public interface Features {

	/**
	 * @param id feature id
	 * @return true when the feature is present and enabled
	 */
	boolean isEnabled(String id);
}
