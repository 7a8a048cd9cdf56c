package no.dravivio.common.db;

/**
 * A named store of files (by path) in the {@link Storage}.
 */
public interface IDataview
{
	/**
	 * Stores data under a path.
	 *
	 * @param path the path within the dataview, e.g. "NR/release.zip"
	 * @param data the bytes
	 * @param overwrite true to replace what is stored under the path
	 * @return true when stored
	 */
	boolean insert(String path, byte[] data, boolean overwrite);
}
