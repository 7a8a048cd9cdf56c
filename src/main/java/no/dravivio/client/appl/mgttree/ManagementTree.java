package no.dravivio.client.appl.mgttree;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JScrollPane;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import no.dravivio.client.gui.ApplicationManager;
import no.dravivio.client.gui.AxxMenu;
import no.dravivio.client.gui.AxxMenuItem;
import no.dravivio.client.gui.AxxPopupMenu;
import no.dravivio.client.util.MOIDContext;
import no.dravivio.client.util.MgtUtil;
import no.dravivio.common.ContextStore;
import no.dravivio.common.Env;
import no.dravivio.common.resource.ResourceService;
import no.dravivio.common.resource.TagData;
import no.dravivio.common.resource.TemplateResource;
import no.dravivio.mgt.MOID;

/**
 * The management tree window: the managed objects under the root object (class
 * <code>no.dravivio.im.AXXTMN</code>); the selected object is put in the context as
 * <code>MOID.class</code>. A right click on an object shows the menu of its class (Moc.xml).
 */
public class ManagementTree extends no.dravivio.client.gui.DesktopWindow {

	/** The class of the root object. */
	public static final String ROOT_CLASS = "no.dravivio.im.AXXTMN";

	private ManagementTreePanel panel;

	/** Builds the tree. */
	public void initUI() {
		super.initUI();
		setTitle("Management Tree");
		setSize(350, 500);
		panel = new ManagementTreePanel(MgtUtil.getInstance().getMOID(ROOT_CLASS));
		panel.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				MOID moid = getSelectedMoid();
				if (appContext != null && moid != null) {
					appContext.setActive(MOID.class, moid);
				}
			}
		});
		panel.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				showMenu(e);
			}

			public void mouseReleased(MouseEvent e) {
				showMenu(e);
			}
		});
		getContentPane().add(new JScrollPane(panel), BorderLayout.CENTER);
		if (appContext != null) {
			appContext.setActive(ManagementTree.class, this);
			appContext.setActive(ManagementTreePanel.class, panel);
		}
	}

	/**
	 * On the popup trigger over an object: selects it and shows the menu of its class in Moc.xml
	 * (the "menu" of the class's item, the NE type's item first), whose commands take the object
	 * as %selected.moid% (and the values of %env.*% and %settings.*%).
	 */
	private void showMenu(MouseEvent e) {
		TreePath tp = panel.getPathForLocation(e.getX(), e.getY());
		if (!e.isPopupTrigger() || tp == null) {
			return;
		}
		panel.setSelectionPath(tp);
		MOID moid = getSelectedMoid();
		TagData item = TemplateResource.getInstance().getResolvedTagData(MgtUtil.getInstance().getNeType(moid) + "." + moid.getClassname(), false);
		if (item == null) {
			item = TemplateResource.getInstance().getResolvedTagData(moid.getClassname(), false);
		}
		TagData tag = item == null ? null : item.getChildByTag("menu");
		AxxMenu menu = tag == null ? null : (AxxMenu) ResourceService.getInstance().getResource("RepositoryObject", tag.getId(), null);
		if (menu == null) {
			return;
		}
		ContextStore context = new ContextStore();
		context.addContext("env", Env.getInstance());
		context.addContext("settings", ApplicationManager.getInstance().getContext().getContextProvider("settings"));
		context.addContext("selected", new MOIDContext(moid));
		AxxPopupMenu popup = new AxxPopupMenu();
		for (Component c : menu.getMenuComponents()) {
			if (c instanceof AxxMenuItem) {
				((AxxMenuItem) c).getCommandAction().setContextProvider(context);
			}
			popup.add(c);
		}
		popup.show(panel, e.getX(), e.getY());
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
