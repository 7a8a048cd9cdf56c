package no.dravivio.client.appl.mgttree;

import javax.swing.tree.DefaultMutableTreeNode;

import no.dravivio.client.util.GUIMOID;
import no.dravivio.client.util.MgtUtil;
import no.dravivio.common.Logger;
import no.dravivio.mgt.MOID;

/**
 * A node of the management tree: a managed object whose children (the objects related to it as
 * children) are read from the management server on first use.
 */
public class MOIDTreeNode extends DefaultMutableTreeNode {

	private static final long serialVersionUID = 1L;

	private boolean loaded;

	/** @param moid the object shown */
	public MOIDTreeNode(GUIMOID moid) {
		super(moid);
	}

	/** @return the object shown. */
	public GUIMOID getMOID() {
		return (GUIMOID) getUserObject();
	}

	/** @return the number of children (read on first use). */
	public int getChildCount() {
		load();
		return super.getChildCount();
	}

	/** @return false: whether a node has children is only known once they are read. */
	public boolean isLeaf() {
		return loaded && super.getChildCount() == 0;
	}

	/** Forgets the children, so they are read again. */
	public void refresh() {
		removeAllChildren();
		loaded = false;
	}

	private void load() {
		if (loaded) {
			return;
		}
		loaded = true;
		try {
			MOID[] children = MgtUtil.getInstance().getChildren(getMOID());
			if (children != null) {
				for (MOID m : children) {
					add(new MOIDTreeNode(GUIMOID.getInstance(m)));
				}
			}
		} catch (Exception e) {
			Logger.getLogger().error("Unable to read the children of " + getMOID(), e);
		}
	}

	/** @return the object's label. */
	public String toString() {
		return getMOID().getLabel();
	}
}
