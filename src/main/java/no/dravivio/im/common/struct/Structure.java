package no.dravivio.im.common.struct;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The SDH structure of an object: its points, the root first.
 */
public class Structure implements Serializable {

	private static final long serialVersionUID = 1L;

	private List structurePointList = new ArrayList();

	/**
	 * @return the points, the root first (modifiable)
	 */
	public List getStructurePointList() {
		return structurePointList;
	}
}
