package no.dravivio.im.common.struct;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import no.dravivio.common.val.AxxEnum;

/**
 * A structure point with a structure value (how it is divided) and its child points.
 */
public abstract class CommonAbstractStructurePoint implements StructurePoint, Serializable {

	private static final long serialVersionUID = 1L;

	private String displayHint;
	private AxxEnum structureValue;
	private List children = new ArrayList();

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
	 * @return the child points (modifiable)
	 */
	public List getChildren() {
		return children;
	}

	@Override
	public String toString() {
		return displayHint;
	}
}
