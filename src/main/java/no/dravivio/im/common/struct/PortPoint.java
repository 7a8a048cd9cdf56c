package no.dravivio.im.common.struct;

import no.dravivio.common.val.AxxEnum;

/**
 * Structure point of an SDH port (its children are AUG4 or AUG1 points).
 */
public class PortPoint extends CommonAbstractStructurePoint {

	private static final long serialVersionUID = 1L;

	/**
	 * Constructor
	 * @param displayHint the text shown for the point
	 * @param structureValue its structure value
	 */
	public PortPoint(String displayHint, AxxEnum structureValue) {
		super(displayHint, structureValue);
	}
}
