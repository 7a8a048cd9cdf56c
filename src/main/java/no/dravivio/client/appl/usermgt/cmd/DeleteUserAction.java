/*
 * Swing action that deletes the user selected in the user manager once a yes/no warning dialog is
 * confirmed, then resets the management tree to a fixed address.
 */
package no.dravivio.client.appl.usermgt.cmd;

import javax.swing.JOptionPane;

import no.dravivio.client.appl.mgttree.ManagementTreePanel;
import no.dravivio.client.appl.usermgt.UserManager;
import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.gui.addressing.MOIDPath;
import no.dravivio.client.util.GUIMOID;
import no.dravivio.client.util.UserMgtUtil;

public class DeleteUserAction extends AxxAction {

	public DeleteUserAction() {
		super("DeleteUser",
				"Delete User",
				"Delete.gif",
				"Delete an existing user",
				null,
				'D');
	}

	@Override
	public AxxResult execute(AxxParam p) {

		UserManager manager = (UserManager)appContext.get(UserManager.class);

		// Delete selected user

		GUIMOID selected = (GUIMOID)manager.getSelectedMoid();
		// With nothing selected, the action does nothing and still reports OK.
		if (selected == null)
			return OK;

		// Confirm that user wants to delete selected user

		String userId = selected.getLabel();
		int res = appContext.showWarningDialog("Are you sure you want to delete user '" + userId + "'?", JOptionPane.YES_NO_OPTION);
		if (res == JOptionPane.YES_OPTION) {
			// The deleting flag is set before deleteUser, so the manager is already in that state
			// while the removal and tree update run.
			manager.setDeleting(true);
			UserMgtUtil.getInstance().deleteUser(selected);
			ManagementTreePanel userTree = (ManagementTreePanel)appContext.get(ManagementTreePanel.class);
			// The tree is pointed at a fixed path built from the UserMgt and Users MOIDs,
			// whichever user was deleted.
			userTree.setAddress(new MOIDPath("Path[MOID[no.dravivio.coreim.usermgt.UserMgt,UserMgt,DBResource]|MOID[no.dravivio.coreim.usermgt.Users,Users,DBResource]]"));
		}

		// OK is returned whether the user confirmed or declined.
		return OK;
	}

}
