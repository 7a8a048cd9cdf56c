package no.dravivio.im.common.struct;

import no.dravivio.common.val.AxxEnum;

/**
 * Structure point of a TUG3.
 */
public class TUG3Point extends CommonAbstractStructurePoint {

	private static final long serialVersionUID = 1L;

	/**
	 * Constructor
	 * @param displayHint the text shown for the point
	 * @param structureValue its structure value
	 */
	public TUG3Point(String displayHint, AxxEnum structureValue) {
		super(displayHint, structureValue);
	}
}
