package no.dravivio.common.resource;

/**
 * A kind of resource kept by the {@link ResourceService}.
 */
public interface IResource
{
	/**
	 * The resource with an id.
	 *
	 * @param id the id
	 * @param variant a variant tried first (e.g. a network element type), or null
	 * @return the resource, or null
	 */
	Object getResource(String id, String variant);

	/** Forgets what was loaded. */
	void flush();
}
