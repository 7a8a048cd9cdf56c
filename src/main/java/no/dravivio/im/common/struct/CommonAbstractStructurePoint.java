package no.dravivio.im.common.struct;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import no.dravivio.common.val.AxxEnum;

/**
 * A structure point with a structure value (how it is divided) and its child points. The children
 * follow the value: the point maps each structure value to the children it has with that value.
 */
public abstract class CommonAbstractStructurePoint implements StructurePoint, Serializable {

	private static final long serialVersionUID = 1L;

	private String displayHint;
	private AxxEnum structureValue;
	private Map children = new HashMap();

	/**
	 * Constructor
	 * @param displayHint the text shown for the point
	 * @param structureValue its structure value
	 */
	protected CommonAbstractStructurePoint(String displayHint, AxxEnum structureValue) {
		this.displayHint = displayHint;
		this.structureValue = structureValue;
	}

	/**
	 * Sets a new structure value.
	 * @param value the structure value
	 */
	public void applyValue(AxxEnum value) {
		structureValue = value;
	}

	/**
	 * @return the structure value
	 */
	public AxxEnum getStructureValue() {
		return structureValue;
	}

	/**
	 * @return the text shown for the point
	 */
	public String getDisplayHint() {
		return displayHint;
	}

	/**
	 * @return the child points of the current structure value (modifiable)
	 */
	public List getChildren() {
		return getChildren(structureValue.value());
	}

	/**
	 * @param value a structure value
	 * @return the child points the point has with that structure value (modifiable)
	 */
	public List getChildren(int value) {
		List list = (List) children.get(Integer.valueOf(value));
		if (list == null) {
			list = new ArrayList();
			children.put(Integer.valueOf(value), list);
		}
		return list;
	}

	@Override
	public String toString() {
		return displayHint;
	}
}
