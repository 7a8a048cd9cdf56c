package no.dravivio.im.common.struct;

import no.dravivio.common.val.AxxEnum;

/**
 * Structure point of an AUG4 (its children are AUG1 points).
 */
public class AUG4Point extends CommonAbstractStructurePoint {

	private static final long serialVersionUID = 1L;

	/**
	 * Constructor
	 * @param displayHint the text shown for the point
	 * @param structureValue its structure value
	 */
	public AUG4Point(String displayHint, AxxEnum structureValue) {
		super(displayHint, structureValue);
	}
}
