/*
 * Opens the user manager from the desktop menu and deletes the user oper twice, answering No and
 * then Yes. Each time it checks the MgtStore entry and the users that the management tree lists.
 * The helpers do their Swing work through invokeAndWait and poll with 100 ms sleeps up to TIMEOUT.
 * The confirmation is answered from the test thread while the menu action that raised it is still
 * running.
 */
package no.dravivio.client.appl.usermgt.cmd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import no.dravivio.client.appl.AppDriver;
import no.dravivio.client.appl.mgttree.MOIDTreeNode;
import no.dravivio.client.appl.usermgt.UserManager;
import no.dravivio.client.gui.ApplicationManager;
import no.dravivio.client.startup.BehindLicence;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.RID;
import no.dravivio.standin.mgt.MgtStore;

import org.junit.Test;

/**
 * Delete a user: in the user manager, User / Delete User asks for confirmation; No keeps the user,
 * Yes removes it from the management server stand-in and from the tree.
 */
public class DeleteUserActionTest
{
	/**
	 * Upper bound in ms for each polling loop; the test's own 120000 ms timeout bounds the whole
	 * run.
	 */
	private static final long TIMEOUT = 20000;

	/**
	 * Key of oper in MgtStore; the tree shows the same user by name.
	 */
	private static final MOID OPER = new MOID("no.dravivio.coreim.usermgt.User", "oper", new RID("DBResource"));

	/** No keeps the selected user; Yes deletes it. */
	@Test(timeout = 120000)
	public void deleteAfterConfirmation() throws Exception
	{
		BehindLicence.logOn();
		final UserManager manager = openUserManager();
		// The tree must start with exactly admin and oper, in that order, for the later list
		// checks to hold.
		assertEquals("[admin, oper]", users(manager).toString());

		// Answering No must leave both the stored user and the tree unchanged.
		assertEquals("Are you sure you want to delete user 'oper'?", deleteSelected(manager, "oper", "No"));
		assertNotNull(MgtStore.getInstance().get(OPER));
		assertEquals("[admin, oper]", users(manager).toString());

		assertEquals("Are you sure you want to delete user 'oper'?", deleteSelected(manager, "oper", "Yes"));
		assertNull(MgtStore.getInstance().get(OPER));
		assertEquals("[admin]", users(manager).toString());
	}

	/**
	 * Clicks every menu item named UserManager in every menu, then polls ApplicationManager every
	 * 100 ms for the window. It returns the window once it has a tree panel and a selected MOID,
	 * which is taken as the sign that it has opened. After TIMEOUT it fails with an
	 * AssertionError.
	 */
	private static UserManager openUserManager() throws Exception
	{
		final JMenuBar bar = BehindLicence.find(BehindLicence.desktop().getUI(), JMenuBar.class, "Menu");
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				for (int i = 0; i < bar.getMenuCount(); i++)
				{
					JMenu m = bar.getMenu(i);
					// JMenu.getItem returns null for separators, hence the null check before
					// reading the name.
					for (int j = 0; j < m.getItemCount(); j++)
						if (m.getItem(j) != null && "UserManager".equals(m.getItem(j).getName()))
							m.getItem(j).doClick();
				}
			}
		});
		long end = System.currentTimeMillis() + TIMEOUT;
		while (System.currentTimeMillis() < end)
		{
			UserManager m = (UserManager) ApplicationManager.getInstance().getApplication(UserManager.class);
			if (m != null && m.getManagementTreePanel() != null && m.getSelectedMoid() != null)
				return m;
			Thread.sleep(100);
		}
		throw new AssertionError("The user manager did not open");
	}

	/** The users the tree shows under the users node (which the user manager opens at). */
	private static List<String> users(final UserManager manager) throws Exception
	{
		// The list is filled on the event thread; invokeAndWait returns only after run ends, so
		// the list is complete when it is returned.
		final List<String> names = new ArrayList<String>();
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				MOIDTreeNode users = usersNode(manager);
				for (int i = 0; i < users.getChildCount(); i++)
					names.add(users.getChildAt(i).toString());
			}
		});
		return names;
	}

	/**
	 * Looks under the root for the child whose object id is UserMgt, then under it for Users. For
	 * any other child the loop condition fails at once, so only UserMgt's children are searched.
	 * It fails when no such node exists and is called only from code running on the event thread.
	 */
	private static MOIDTreeNode usersNode(UserManager manager)
	{
		MOIDTreeNode root = (MOIDTreeNode) manager.getManagementTreePanel().getModel().getRoot();
		for (int i = 0; i < root.getChildCount(); i++)
		{
			MOIDTreeNode userMgt = (MOIDTreeNode) root.getChildAt(i);
			for (int j = 0; "UserMgt".equals(userMgt.getMOID().getObjectId().getId()) && j < userMgt.getChildCount(); j++)
				if ("Users".equals(((MOIDTreeNode) userMgt.getChildAt(j)).getMOID().getObjectId().getId()))
					return (MOIDTreeNode) userMgt.getChildAt(j);
		}
		throw new AssertionError("No users node");
	}

	/** Selects a user, chooses User / Delete User and answers the question; returns the question. */
	private static String deleteSelected(final UserManager manager, final String user, String answer) throws Exception
	{
		// The selection is set and finished before the menu click, so Delete User acts on this
		// user.
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				MOIDTreeNode users = usersNode(manager);
				for (int i = 0; i < users.getChildCount(); i++)
					if (user.equals(users.getChildAt(i).toString()))
						manager.getManagementTreePanel().setSelectionPath(new TreePath(((MOIDTreeNode) users.getChildAt(i)).getPath()));
			}
		});
		// invokeLater lets the click's handler run while this thread goes on to look for the
		// confirmation; waiting on the click could block until the question is answered.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				// The first item of the first menu is the one the test treats as User / Delete
				// User.
				manager.getJMenuBar().getMenu(0).getItem(0).doClick();
			}
		});
		// Scans every showing JDialog whose first content component is a JOptionPane; if several
		// match, the last one found is used.
		JOptionPane pane = null;
		long end = System.currentTimeMillis() + TIMEOUT;
		while (pane == null && System.currentTimeMillis() < end)
		{
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof JDialog && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane)
					pane = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
			Thread.sleep(100);
		}
		assertNotNull("No confirmation", pane);
		// The button is found by its text, so answer must be exactly "Yes" or "No".
		final AbstractButton button = AppDriver.button(pane, answer);
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				button.doClick();
			}
		});
		// the action goes on after the dialog closes: wait for it to end
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
			}
		});
		// The pane's message is read after it closes, and it still holds the question that was
		// asked.
		return pane.getMessage().toString();
	}
}
