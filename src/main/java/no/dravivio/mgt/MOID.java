package no.dravivio.mgt;

import java.io.Serializable;

/**
 * Managed object id: class name, object id and resource id. A null part is a wildcard when the
 * MOID is used as a query pattern. Its text form is {@code MOID[class,oid,rid]} (empty text for a
 * null part); {@link #NULL} reads {@code MOID[NULL]}.
 */
public class MOID implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final String PREFIX = "MOID[";

	private static final String NULL_TEXT = "MOID[NULL]";

	/** The MOID that points at no object. */
	public static final MOID NULL = new MOID(null, null, (RID) null);

	private final String classname;

	private final OID oid;

	private final RID rid;

	/**
	 * Creates a MOID from its parts.
	 * @param classname class name, or null
	 * @param oid object id, or null
	 * @param rid resource id, or null
	 */
	public MOID(String classname, String oid, RID rid) {
		this.classname = classname;
		this.oid = oid == null ? null : new OID(oid);
		this.rid = rid;
	}

	/**
	 * Creates a MOID from its text form {@code MOID[class,oid,rid]}.
	 * @param text the text form
	 * @throws IllegalArgumentException when the text is no MOID
	 */
	public MOID(String text) {
		if (!isMOID(text)) {
			throw new IllegalArgumentException("Not a MOID: " + text);
		}
		String body = text.substring(PREFIX.length(), text.length() - 1);
		if (NULL_TEXT.equals(text)) {
			classname = null;
			oid = null;
			rid = null;
			return;
		}
		int first = body.indexOf(',');
		int last = body.lastIndexOf(',');
		if (first < 0 || first == last) {
			throw new IllegalArgumentException("Not a MOID: " + text);
		}
		classname = part(body.substring(0, first));
		String o = part(body.substring(first + 1, last));
		oid = o == null ? null : new OID(o);
		String r = part(body.substring(last + 1));
		rid = r == null ? null : new RID(r);
	}

	/**
	 * Copies a MOID (for subclasses that wrap one).
	 * @param moid the MOID to copy
	 */
	protected MOID(MOID moid) {
		this.classname = moid.classname;
		this.oid = moid.oid;
		this.rid = moid.rid;
	}

	private static String part(String s) {
		s = s.trim();
		return s.length() == 0 ? null : s;
	}

	/**
	 * Parses the text form of a MOID.
	 * @param text {@code MOID[class,oid,rid]}
	 * @return the MOID
	 * @throws IllegalArgumentException when the text is no MOID
	 */
	public static MOID createMOID(String text) {
		if (NULL_TEXT.equals(text)) {
			return NULL;
		}
		return new MOID(text);
	}

	/**
	 * Tells whether a text has the form of a MOID.
	 * @param text any text
	 * @return true for {@code MOID[...]}
	 */
	public static boolean isMOID(String text) {
		return text != null && text.startsWith(PREFIX) && text.endsWith("]");
	}

	/**
	 * @return the class name, or null
	 */
	public String getClassname() {
		return classname;
	}

	/**
	 * @return the object id, or null
	 */
	public OID getObjectId() {
		return oid;
	}

	/**
	 * @return the resource id, or null
	 */
	public RID getResourceId() {
		return rid;
	}

	/**
	 * @return true when all parts are null
	 */
	public boolean isNull() {
		return classname == null && oid == null && rid == null;
	}

	/**
	 * Tells whether this MOID, used as a pattern, matches another (null parts match anything).
	 * @param moid the MOID to test
	 * @return true when every non-null part is equal
	 */
	public boolean matches(MOID moid) {
		return (classname == null || classname.equals(moid.getClassname()))
				&& (oid == null || oid.equals(moid.getObjectId()))
				&& (rid == null || rid.equals(moid.getResourceId()));
	}

	/** {@inheritDoc} */
	public boolean equals(Object o) {
		if (!(o instanceof MOID)) {
			return false;
		}
		MOID m = (MOID) o;
		return same(classname, m.getClassname()) && same(oid, m.getObjectId()) && same(rid, m.getResourceId());
	}

	private static boolean same(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	/** {@inheritDoc} */
	public int hashCode() {
		return (classname == null ? 0 : classname.hashCode()) * 31 * 31 + (oid == null ? 0 : oid.hashCode()) * 31
				+ (rid == null ? 0 : rid.hashCode());
	}

	/** {@inheritDoc} */
	public String toString() {
		if (isNull()) {
			return NULL_TEXT;
		}
		return PREFIX + (classname == null ? "" : classname) + "," + (oid == null ? "" : oid.getId()) + ","
				+ (rid == null ? "" : rid.getId()) + "]";
	}
}
