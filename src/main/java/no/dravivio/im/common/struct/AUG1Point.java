package no.dravivio.im.common.struct;

import no.dravivio.common.val.AxxEnum;

/**
 * Structure point of an AUG1 (its children are TUG3 points).
 */
public class AUG1Point extends CommonAbstractStructurePoint {

	private static final long serialVersionUID = 1L;

	/**
	 * Constructor
	 * @param displayHint the text shown for the point
	 * @param structureValue its structure value
	 */
	public AUG1Point(String displayHint, AxxEnum structureValue) {
		super(displayHint, structureValue);
	}
}
