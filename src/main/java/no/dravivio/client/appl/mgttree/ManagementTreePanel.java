package no.dravivio.client.appl.mgttree;

import java.util.Enumeration;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import no.dravivio.client.gui.addressing.MOIDPath;
import no.dravivio.client.util.GUIMOID;
import no.dravivio.client.util.GUIMOIDContainer;
import no.dravivio.client.util.GUIMOIDListener;
import no.dravivio.mgt.MOID;

/**
 * The tree of managed objects under a root object. While shown, it shows the changed label and
 * icon of an object (a GUIMOID update, e.g. a new state).
 */
public class ManagementTreePanel extends JTree {

	private static final long serialVersionUID = 1L;

	private final GUIMOIDListener updates = new GUIMOIDListener() {
		public void moidUpdate(final GUIMOID moid) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					changed((MOIDTreeNode) getModel().getRoot(), moid);
				}
			});
		}
	};

	/** @param root the root object */
	public ManagementTreePanel(MOID root) {
		super(new DefaultTreeModel(new MOIDTreeNode(GUIMOID.getInstance(root)), true));
		setRootVisible(true);
	}

	/** Starts showing object updates. */
	public void addNotify() {
		super.addNotify();
		GUIMOIDContainer.getInstance().addUpdateListener(updates);
	}

	/** Stops showing object updates. */
	public void removeNotify() {
		GUIMOIDContainer.getInstance().removeUpdateListener(updates);
		super.removeNotify();
	}

	/** Tells the model of the read nodes that show the object. */
	private void changed(MOIDTreeNode node, MOID moid) {
		if (node.getMOID().equals(moid)) {
			((DefaultTreeModel) getModel()).nodeChanged(node);
		}
		for (Enumeration<?> e = node.children(); e.hasMoreElements();) {
			changed((MOIDTreeNode) e.nextElement(), moid);
		}
	}

	/** Selects (and shows) the node at the end of the path, opening the nodes on the way. */
	public void setAddress(MOIDPath path) {
		MOIDTreeNode node = (MOIDTreeNode) getModel().getRoot();
		int start = path.getSize() > 0 && node.getMOID().equals(path.get(0)) ? 1 : 0;
		for (int i = start; i < path.getSize() && node != null; i++) {
			node = child(node, path.get(i));
		}
		if (node != null) {
			TreePath tp = new TreePath(node.getPath());
			setSelectionPath(tp);
			scrollPathToVisible(tp);
		}
	}

	/** @return the child of the node showing the object, or null. */
	MOIDTreeNode child(MOIDTreeNode node, MOID moid) {
		for (int i = 0; i < node.getChildCount(); i++) {
			MOIDTreeNode c = (MOIDTreeNode) node.getChildAt(i);
			if (c.getMOID().equals(moid)) {
				return c;
			}
		}
		return null;
	}
}
