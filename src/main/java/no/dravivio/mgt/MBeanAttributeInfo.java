package no.dravivio.mgt;

/**
 * Describes an attribute of a managed object class.
 */
public class MBeanAttributeInfo extends MBeanFeatureInfo {

	private static final long serialVersionUID = 1L;

	/** Kind of a plain attribute. */
	public static final int SIMPLE = 0;

	/** Kind of a complex attribute (an {@link AttRef}). */
	public static final int COMPLEX = 1;

	/** Kind of a table attribute (a {@link TableRef}). */
	public static final int TABLE = 2;

	private final String type;

	private final int kind;

	private final boolean writable;

	private boolean createable;

	private boolean hidden;

	private String constraintId;

	private String description;

	private AxxUnit unit;

	private Object defaultValue;

	private boolean tableAdd;

	private boolean tableDelete;

	/**
	 * @param name attribute name
	 * @param type class name of its value
	 * @param kind {@link #SIMPLE}, {@link #COMPLEX} or {@link #TABLE}
	 * @param writable true when it may be set
	 */
	public MBeanAttributeInfo(String name, String type, int kind, boolean writable) {
		super(name);
		this.type = type;
		this.kind = kind;
		this.writable = writable;
	}

	/** @return class name of the value */
	public String getType() {
		return type;
	}

	/** @return {@link #SIMPLE}, {@link #COMPLEX} or {@link #TABLE} */
	public int getKind() {
		return kind;
	}

	/** @return true when it may be set */
	public boolean isWritable() {
		return writable;
	}

	/** @return true when it may be given on creation */
	public boolean isCreateable() {
		return createable;
	}

	/** @return true when it is shown only to technical support */
	public boolean isHidden() {
		return hidden;
	}

	/** @param hidden true when it is shown only to technical support */
	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	/** @return id of the value constraint, or null */
	public String getConstraintId() {
		return constraintId;
	}

	/** @param constraintId id of the value constraint */
	public void setConstraintId(String constraintId) {
		this.constraintId = constraintId;
	}

	/** @return description text, or null */
	public String getDescription() {
		return description;
	}

	/** @return unit, or null */
	public AxxUnit getUnit() {
		return unit;
	}

	/** @return default value, or null */
	public Object getDefaultValue() {
		return defaultValue;
	}

	/** @param defaultValue default value */
	public void setDefaultValue(Object defaultValue) {
		this.defaultValue = defaultValue;
	}

	/** @return true when rows may be added to the table */
	public boolean hasTableAdd() {
		return tableAdd;
	}

	/** @return true when rows may be deleted from the table */
	public boolean hasTableDelete() {
		return tableDelete;
	}

	/**
	 * @param add true when rows may be added to the table
	 * @param delete true when rows may be deleted from the table
	 */
	public void setTableRights(boolean add, boolean delete) {
		this.tableAdd = add;
		this.tableDelete = delete;
	}
}
