package no.dravivio.client.appl.usermgt;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

import no.dravivio.client.appl.mgttree.ManagementTree;
import no.dravivio.client.gui.addressing.MOIDPath;

/**
 * The user manager: the management tree opened at the users of the management system, with the
 * user actions (DeleteUser) in its "User" menu. After a user is deleted, the users are read again
 * when the tree moves to them.
 */
public class UserManager extends ManagementTree {

	/** Path of the users in the management tree. */
	public static final String USERS_PATH = "Path[MOID[no.dravivio.coreim.usermgt.UserMgt,UserMgt,DBResource]|MOID[no.dravivio.coreim.usermgt.Users,Users,DBResource]]";

	private boolean deleting = false;

	/**
	 * Builds the tree and the menu and opens the tree at the users.
	 */
	public void initUI() {
		super.initUI();
		setTitle("User Manager");
		getApplicationContext().add(UserManager.class, this);
		JMenu menu = new JMenu("User");
		menu.setName("User");
		menu.setMnemonic('U');
		JMenuItem delete = new JMenuItem(getApplicationContext().getAction("DeleteUser"));
		delete.setName("DeleteUser");
		menu.add(delete);
		JMenuBar bar = new JMenuBar();
		bar.add(menu);
		setJMenuBar(bar);
		getManagementTreePanel().addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				if (deleting) {
					deleting = false;
					refreshSelected(false);
				}
			}
		});
		getManagementTreePanel().setAddress(new MOIDPath(USERS_PATH));
		getManagementTreePanel().expandPath(getManagementTreePanel().getSelectionPath());
	}

	/**
	 * @param deleting whether a user is being deleted (the users are read again when the tree
	 *        next moves to them)
	 */
	public void setDeleting(boolean deleting) {
		this.deleting = deleting;
	}
}
