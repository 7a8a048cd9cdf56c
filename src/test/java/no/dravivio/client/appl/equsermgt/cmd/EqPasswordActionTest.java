package no.dravivio.client.appl.equsermgt.cmd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

import no.dravivio.client.startup.BehindLicence;
import no.dravivio.client.util.MgtUtil;
import no.dravivio.common.Env;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.RID;
import no.dravivio.standin.mgt.MgtStore;

import org.junit.Test;

/**
 * Change the current user's password on the current NE (the one logged on to, NE-1): File / Change
 * NE Password opens the password dialog; the NE's user management in the management server
 * stand-in changes it, and the dialog refuses a mismatch or a too short password.
 */
public class EqPasswordActionTest
{
	private static final long TIMEOUT = 20000;

	private static final RID NE1 = new RID("10.0.0.1");

	/** Old and new password change the NE user's password. */
	@Test(timeout = 120000)
	public void changesPasswordOnNe() throws Exception
	{
		assertNull(change("123456", "654321", "654321"));
		assertEquals("654321", storedPassword());
	}

	/** A mismatch and a too short password are refused and change nothing. */
	@Test(timeout = 120000)
	public void refusesMismatchAndShortPassword() throws Exception
	{
		String before = storedPassword();
		assertEquals("The passwords do not match.", change(before, "111111", "111112"));
		assertEquals("The password must have at least 6 characters.", change(before, "111", "111"));
		assertEquals(before, storedPassword());
	}

	/** Without a current NE, the user is told so (the NE logged on to is current again after). */
	@Test(timeout = 120000)
	public void noCurrentNe() throws Exception
	{
		BehindLicence.logOn();
		MOID ne = (MOID) Env.getInstance().getObject("EQUIPMENT.MOID");
		MgtUtil.getInstance().setCurrentNe(null);
		chooseMenuItem();
		long end = System.currentTimeMillis() + TIMEOUT;
		String error = null;
		while (error == null && System.currentTimeMillis() < end)
		{
			error = error();
			Thread.sleep(100);
		}
		MgtUtil.getInstance().setCurrentNe(ne);
		assertEquals("No selected NE!", error);
	}

	private static String storedPassword() throws Exception
	{
		BehindLicence.logOn();
		MgtStore.Mo um = MgtStore.getInstance().get(new MOID("no.dravivio.im.tech.security.UserManagement", "UserManagement", NE1));
		synchronized (MgtStore.getInstance())
		{
			return (String) um.attributes.get("Password");
		}
	}

	/**
	 * Chooses File / Change NE Password, fills the dialog and presses OK.
	 * @return the error the dialog shows (the dialog then is closed), or null when it closed itself
	 */
	private static String change(final String old, final String pw, final String confirm) throws Exception
	{
		BehindLicence.logOn();
		chooseMenuItem();
		final Window dialog = waitForWindow("NewPassword");
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				BehindLicence.find(dialog, JPasswordField.class, "OldPassword").setText(old);
				BehindLicence.find(dialog, JPasswordField.class, "NewPassword").setText(pw);
				BehindLicence.find(dialog, JPasswordField.class, "ConfirmPassword").setText(confirm);
			}
		});
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				BehindLicence.find(dialog, AbstractButton.class, "OK").doClick();
			}
		});
		long end = System.currentTimeMillis() + TIMEOUT;
		while (dialog.isShowing() && System.currentTimeMillis() < end)
		{
			String error = error();
			if (error != null)
			{
				SwingUtilities.invokeAndWait(new Runnable()
				{
					public void run()
					{
						dialog.dispose();
					}
				});
				return error;
			}
			Thread.sleep(100);
		}
		assertFalse(dialog.isShowing());
		return null;
	}

	/** Chooses File / Change NE Password. */
	private static void chooseMenuItem() throws Exception
	{
		final JMenuBar bar = BehindLicence.find(BehindLicence.desktop().getUI(), JMenuBar.class, "Menu");
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				JMenu file = bar.getMenu(0);
				for (int j = 0; j < file.getItemCount(); j++)
					if (file.getItem(j) != null && "EqPassword".equals(file.getItem(j).getName()))
						file.getItem(j).doClick();
			}
		});
	}

	/** The message of the error dialog shown (which is then closed), or null when none is shown. */
	private static String error() throws Exception
	{
		for (final Window w : Window.getWindows())
		{
			if (w.isShowing() && w instanceof JDialog && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane)
			{
				String error = ((JOptionPane) ((JDialog) w).getContentPane().getComponent(0)).getMessage().toString();
				SwingUtilities.invokeAndWait(new Runnable()
				{
					public void run()
					{
						w.dispose();
					}
				});
				return error;
			}
		}
		return null;
	}

	private static Window waitForWindow(String field) throws InterruptedException
	{
		long end = System.currentTimeMillis() + TIMEOUT;
		while (System.currentTimeMillis() < end)
		{
			for (Window w : Window.getWindows())
				if (w.isShowing() && BehindLicence.find(w, JPasswordField.class, field) != null)
					return w;
			Thread.sleep(100);
		}
		throw new AssertionError("No password dialog");
	}
}
