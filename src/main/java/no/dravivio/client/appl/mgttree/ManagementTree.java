package no.dravivio.client.appl.mgttree;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import no.dravivio.client.util.MgtUtil;
import no.dravivio.mgt.MOID;

/**
 * The management tree window: the managed objects under the root object (class
 * <code>no.dravivio.im.AXXTMN</code>); the selected object is put in the context as
 * <code>MOID.class</code>.
 */
public class ManagementTree extends no.dravivio.client.gui.DesktopWindow {

	/** The class of the root object. */
	public static final String ROOT_CLASS = "no.dravivio.im.AXXTMN";

	private ManagementTreePanel panel;

	/** Builds the tree. */
	public void initUI() {
		super.initUI();
		panel = new ManagementTreePanel(MgtUtil.getInstance().getMOID(ROOT_CLASS));
		panel.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				MOID moid = getSelectedMoid();
				if (appContext != null && moid != null) {
					appContext.setActive(MOID.class, moid);
				}
			}
		});
		getContentPane().add(new JScrollPane(panel), BorderLayout.CENTER);
		if (appContext != null) {
			appContext.setActive(ManagementTree.class, this);
			appContext.setActive(ManagementTreePanel.class, panel);
		}
	}

	/** @return the tree. */
	public ManagementTreePanel getManagementTreePanel() {
		return panel;
	}

	/** @return the selected object, or null. */
	public MOID getSelectedMoid() {
		TreePath tp = panel.getSelectionPath();
		return tp == null ? null : ((MOIDTreeNode) tp.getLastPathComponent()).getMOID();
	}

	/** Selects the object (its path from the root is read from the management server). */
	public void setSelectedMoid(MOID moid) {
		panel.setAddress(MgtUtil.getInstance().getPathV2(moid));
	}

	/**
	 * Reads the children of the selected node again; with <code>parent</code> true those of its
	 * parent.
	 */
	public void refreshSelected(boolean parent) {
		TreePath tp = panel.getSelectionPath();
		if (tp == null) {
			return;
		}
		MOIDTreeNode node = (MOIDTreeNode) (parent && tp.getParentPath() != null ? tp.getParentPath().getLastPathComponent() : tp.getLastPathComponent());
		node.refresh();
		((DefaultTreeModel) panel.getModel()).nodeStructureChanged(node);
	}
}
