package no.dravivio.client.appl.usermgt;

import no.dravivio.client.appl.mgttree.ManagementTree;
import no.dravivio.client.gui.addressing.MOIDPath;

/**
 * The user manager: the management tree opened at the users of the management system, with the
 * user actions (DeleteUser).
 */
public class UserManager extends ManagementTree {

	/** Path of the users in the management tree. */
	public static final String USERS_PATH = "Path[MOID[no.dravivio.coreim.usermgt.UserMgt,UserMgt,DBResource]|MOID[no.dravivio.coreim.usermgt.Users,Users,DBResource]]";

	private boolean deleting = false;

	/**
	 * Builds the tree and opens it at the users.
	 */
	public void initUI() {
		super.initUI();
		setTitle("User Manager");
		getApplicationContext().add(UserManager.class, this);
		getManagementTreePanel().setAddress(new MOIDPath(USERS_PATH));
	}

	/**
	 * @param deleting whether a user is being deleted
	 */
	public void setDeleting(boolean deleting) {
		this.deleting = deleting;
	}
}
