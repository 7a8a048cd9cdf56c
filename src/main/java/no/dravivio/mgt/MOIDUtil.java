package no.dravivio.mgt;

/**
 * Reads the parts of an object id of the form {@code base:index1.index2...} (indexes count from 1).
 */
public final class MOIDUtil {

	private MOIDUtil() {
	}

	/**
	 * @param moid an object
	 * @return the part of its object id before ':' (the whole id when there is none)
	 */
	public static String getBaseOid(MOID moid) {
		String oid = moid.getObjectId().getId();
		int p = oid.indexOf(':');
		return p < 0 ? oid : oid.substring(0, p);
	}

	/**
	 * @param moid an object
	 * @return the part of its object id after ':', or null
	 */
	public static String getIndexPart(MOID moid) {
		String oid = moid.getObjectId().getId();
		int p = oid.indexOf(':');
		return p < 0 ? null : oid.substring(p + 1);
	}

	/**
	 * @param moid an object
	 * @param position index position, from 1
	 * @return the index at that position, or null
	 */
	public static String getIndexAt(MOID moid, int position) {
		String part = getIndexPart(moid);
		if (part == null || position < 1) {
			return null;
		}
		String[] indexes = part.split("\\.");
		return position <= indexes.length ? indexes[position - 1] : null;
	}

	/**
	 * @param moid an object
	 * @param position index position, from 1
	 * @return the index at that position as a number
	 * @throws NumberFormatException when there is no such index or it is no number
	 */
	public static int parseIntIndexAt(MOID moid, int position) {
		return Integer.parseInt(getIndexAt(moid, position));
	}
}
