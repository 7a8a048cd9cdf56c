package no.dravivio.im.tech.sdh;

import java.util.Iterator;
import java.util.Map;

import no.dravivio.common.val.AxxEnum;
import no.dravivio.common.val.AxxEnumConstraint;
import no.dravivio.im.common.struct.AUG1Point;
import no.dravivio.im.common.struct.AUG4Point;
import no.dravivio.im.common.struct.CommonAbstractStructurePoint;
import no.dravivio.im.common.struct.Structure;
import no.dravivio.im.common.struct.TUG3Point;
import no.dravivio.mgt.MOID;
import no.dravivio.standin.mgt.MgtStore;

/**
 * Stand-in for the server side of an STM-4 port of a network element, for its SDH structure: the
 * port holds one AUG4, which holds four AUG1s when it is "4 x AUG1"; an AUG1 holds three TUG3s
 * when it is "3 x TUG3". The structure value of each point is the int attribute of its name in
 * {@link MgtStore} ("AUG4", "AUG1:n", "TUG3:n.m"). getStructure builds the structure from them,
 * setStructure writes the values of a structure back.
 */
public class StmPort {

	private static final String[][] VALUES = {{"AUG4", "1", "AU-4-4c", "2", "4 x AUG1"},
		{"AUG1", "1", "AU-4", "2", "3 x TUG3"}, {"TUG3", "1", "TU-3", "2", "7 x TUG2"}};

	// the structure value whose points have children ("4 x AUG1", "3 x TUG3")
	private static final int DIVIDED = 2;

	private final MgtStore store;

	private final MOID moid;

	/**
	 * @param store the object store
	 * @param moid this port
	 */
	public StmPort(MgtStore store, MOID moid) {
		this.store = store;
		this.moid = moid;
	}

	private static AxxEnum value(int kind, Object v) {
		AxxEnumConstraint c = new AxxEnumConstraint(VALUES[kind][0] + "Structure");
		for (int i = 1; i < VALUES[kind].length; i += 2) {
			c.addValue(Integer.parseInt(VALUES[kind][i]), VALUES[kind][i + 1], VALUES[kind][i + 1], null);
		}
		return new AxxEnum(((Integer) v).intValue(), c);
	}

	/**
	 * @return the current structure: the AUG4 as its only point, its AUG1s and their TUG3s below it
	 *         as the children of their "4 x AUG1" and "3 x TUG3" values
	 */
	public Structure getStructure() {
		Structure s = new Structure();
		synchronized (store) {
			Map<String, Object> a = store.get(moid).attributes;
			AUG4Point aug4 = new AUG4Point("AUG4 1", value(0, a.get("AUG4")));
			for (int n = 1; n <= 4; n++) {
				AUG1Point aug1 = new AUG1Point("AUG1 " + n, value(1, a.get("AUG1:" + n)));
				for (int m = 1; m <= 3; m++) {
					aug1.getChildren(DIVIDED).add(new TUG3Point("TUG3 " + n + "." + m, value(2, a.get("TUG3:" + n + "." + m))));
				}
				aug4.getChildren(DIVIDED).add(aug1);
			}
			s.getStructurePointList().add(aug4);
		}
		return s;
	}

	/**
	 * Applies a structure: the values of its AUG4 and of the AUG1s and TUG3s that it holds become the
	 * port's.
	 * @param structure a structure as getStructure gives it, with the values changed
	 */
	public void setStructure(Structure structure) {
		synchronized (store) {
			Map<String, Object> a = store.get(moid).attributes;
			CommonAbstractStructurePoint aug4 = (CommonAbstractStructurePoint) structure.getStructurePointList().get(0);
			a.put("AUG4", Integer.valueOf(aug4.getStructureValue().value()));
			int n = 1;
			for (Iterator i = aug4.getChildren().iterator(); i.hasNext(); n++) {
				CommonAbstractStructurePoint aug1 = (CommonAbstractStructurePoint) i.next();
				a.put("AUG1:" + n, Integer.valueOf(aug1.getStructureValue().value()));
				int m = 1;
				for (Iterator j = aug1.getChildren().iterator(); j.hasNext(); m++) {
					a.put("TUG3:" + n + "." + m, Integer.valueOf(((CommonAbstractStructurePoint) j.next()).getStructureValue()
							.value()));
				}
			}
		}
	}
}
