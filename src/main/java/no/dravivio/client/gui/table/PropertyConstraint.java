package no.dravivio.client.gui.table;

import no.dravivio.common.val.AxxValueConstraint;
import no.dravivio.mgt.AxxUnit;

/**
 * What the client knows of one attribute of a managed object class: its value constraint and
 * type, whether it is editable, visible, complex or a table, and its labels.
 */
public class PropertyConstraint {

	private Object constraint;
	private String type;
	private boolean editable;
	private boolean complex;
	private boolean table;
	private boolean creatable;
	private boolean visible = true;
	private boolean tableHasAdd;
	private boolean tableHasDelete;
	private String userLabel;
	private String shortUserLabel;
	private String description;
	private Object icon;
	private AxxUnit unit;
	private Object defaultValue;

	/**
	 * @param constraint the value constraint (an AxxValueConstraint, or a sample value of a basic type)
	 * @param type the type (class name)
	 * @param editable true when the attribute may be written
	 * @param complex true for a complex attribute
	 * @param table true for a table attribute
	 * @param creatable true when the attribute may be given on create
	 */
	public PropertyConstraint(Object constraint, String type, boolean editable, boolean complex, boolean table, boolean creatable) {
		this.constraint = constraint;
		this.type = type;
		this.editable = editable;
		this.complex = complex;
		this.table = table;
		this.creatable = creatable;
	}

	/**
	 * @return a value that shows the attribute's kind: a new value of its AxxValueConstraint, else
	 *         the constraint object itself (a sample String, Integer, Long or Boolean)
	 */
	public static Object getConstraintValue(PropertyConstraint pc) {
		Object c = pc.getConstraint();
		if (c instanceof AxxValueConstraint) {
			return ((AxxValueConstraint) c).createValue(pc.getDefaultValue());
		}
		return c;
	}

	/** @return the value constraint. */
	public Object getConstraint() {
		return constraint;
	}

	/** @return the type (class name). */
	public String getType() {
		return type;
	}

	/** @return true when editable. */
	public boolean isEditable() {
		return editable;
	}

	/** Sets whether editable. */
	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	/** @return true for a complex attribute. */
	public boolean isComplex() {
		return complex;
	}

	/** @return true for a table attribute. */
	public boolean isTable() {
		return table;
	}

	/** @return true when shown. */
	public boolean isVisible() {
		return visible;
	}

	/** Sets whether shown. */
	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/** @return true when rows may be added (table attribute). */
	public boolean getTableHasAdd() {
		return tableHasAdd;
	}

	/** Sets whether rows may be added. */
	public void setTableHasAdd(boolean add) {
		tableHasAdd = add;
	}

	/** @return true when rows may be deleted (table attribute). */
	public boolean getTableHasDelete() {
		return tableHasDelete;
	}

	/** Sets whether rows may be deleted. */
	public void setTableHasDelete(boolean delete) {
		tableHasDelete = delete;
	}

	/** @return the label shown to users, or null. */
	public String getUserLabel() {
		return userLabel;
	}

	/** Sets the label shown to users. */
	public void setUserLabel(String label) {
		userLabel = label;
	}

	/** @return the short label (column headers), or null. */
	public String getShortUserLabel() {
		return shortUserLabel;
	}

	/** Sets the short label. */
	public void setShortUserLabel(String label) {
		shortUserLabel = label;
	}

	/** Sets the description. */
	public void setDescription(String description) {
		this.description = description;
	}

	/** Sets the icon. */
	public void setIcon(Object icon) {
		this.icon = icon;
	}

	/** @return the unit, or null. */
	public AxxUnit getUnit() {
		return unit;
	}

	/** Sets the unit. */
	public void setUnit(AxxUnit unit) {
		this.unit = unit;
	}

	/** @return the default value, or null. */
	public Object getDefaultValue() {
		return defaultValue;
	}

	/** Sets the default value. */
	public void setDefaultValue(Object value) {
		defaultValue = value;
	}
}
