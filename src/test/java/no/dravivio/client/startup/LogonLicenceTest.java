/*
 * Drives the logon dialog from the test thread. BehindLicence starts the program and hands back
 * the dialog. logOn fills user and password on the event thread and clicks Log on. The test then
 * waits for the message dialog, reads the subject's user and role principals, closes the message,
 * and waits with waitForInput until the dialog takes input again. logOn and waitForInput are
 * package-visible so the other logon tests can reuse them.
 */
package no.dravivio.client.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Container;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import no.dravivio.client.gui.TMLogonDialog;
import no.dravivio.common.as.SubjectUtil;
import no.dravivio.common.lang.TranslationManager;
import no.dravivio.common.security.RolePrincipal;
import no.dravivio.common.security.UserPrincipal;

import org.junit.Test;

/**
 * Logging on with users that the management server stand-in knows ends at the licence check:
 * "No license available", and the logon dialog stays for another try.
 */
public class LogonLicenceTest
{
	@Test(timeout = 120000)
	public void knownUsersGetNoLicenceAndMayTryAgain() throws Exception
	{
		TMLogonDialog dialog = BehindLicence.startProgram();
		// Both users go through the same dialog in turn, so the second pass also shows that the
		// dialog still works after the first refusal.
		for (String user : new String[] { "admin", "oper" })
		{
			logOn(dialog.getUI(), user, user);
			JOptionPane message = BehindLicence.waitForMessage();
			assertEquals("No license available", message.getMessage());
			// The subject is already set when the licence check refuses, so its principals can be
			// read before the message is closed. Only the first principal of each type is
			// compared.
			assertEquals(user, SubjectUtil.getSubject().getPrincipals(UserPrincipal.class).iterator().next().getName());
			assertEquals("admin".equals(user) ? "SystemAdministrator" : "Operator",
				SubjectUtil.getSubject().getPrincipals(RolePrincipal.class).iterator().next().getName());
			BehindLicence.closeMessage(message);
			waitForInput(dialog.getUI());
			assertTrue(dialog.isVisible());
		}
	}

	/** Fills user and password and presses Log on. */
	static void logOn(final Container ui, final String user, final String password) throws Exception
	{
		final TranslationManager tm = TranslationManager.getInstance();
		// invokeAndWait makes the text fields change on the event dispatch thread, and both fields
		// are filled before the button is looked up.
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				BehindLicence.type(BehindLicence.find(ui, JTextField.class, tm.getString("$LogonDialog.USER")), user);
				BehindLicence.type(BehindLicence.find(ui, JTextField.class, tm.getString("$LogonDialog.PASSWORD")), password);
			}
		});
		// The click is made from the test thread. The button must already be enabled, and the
		// assertion stops the test here if it is not.
		AbstractButton logon = BehindLicence.find(ui, AbstractButton.class, "Logon");
		assertTrue(logon.isEnabled());
		BehindLicence.click(logon);
	}

	/** Waits until the dialog takes input again (its user field is enabled). */
	static void waitForInput(Container ui) throws Exception
	{
		// The field is looked up again on each pass because find may return null, or a field not
		// yet showing, while the message is still open.
		JTextField user = BehindLicence.find(ui, JTextField.class, TranslationManager.getInstance().getString("$LogonDialog.USER"));
		// Polls every 100 ms for at most 30 seconds.
		long end = System.currentTimeMillis() + 30000;
		while (!(user != null && user.isShowing() && user.isEnabled()) && System.currentTimeMillis() < end)
		{
			Thread.sleep(100);
			user = BehindLicence.find(ui, JTextField.class, TranslationManager.getInstance().getString("$LogonDialog.USER"));
		}
		// After the deadline, the last state decides: the test fails if the field is still
		// missing, hidden or disabled.
		assertTrue("the dialog takes input again", user != null && user.isShowing() && user.isEnabled());
	}
}
