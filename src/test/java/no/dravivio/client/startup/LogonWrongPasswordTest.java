package no.dravivio.client.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

import no.dravivio.client.gui.TMLogonDialog;
import no.dravivio.common.as.SubjectUtil;

import org.junit.Test;

/**
 * A wrong password or an unknown user: the logon fails with the server's message, the dialog
 * shows it and the user can try again.
 */
public class LogonWrongPasswordTest
{
	@Test(timeout = 120000)
	public void failureIsShownAndTheUserMayRetry() throws Exception
	{
		TMLogonDialog dialog = BehindLicence.startProgram();
		String[][] tries = { { "admin", "wrong" }, { "nobody", "admin" } };
		for (String[] t : tries)
		{
			LogonLicenceTest.logOn(dialog.getUI(), t[0], t[1]);
			JOptionPane message = BehindLicence.waitForMessage();
			assertEquals("Wrong user name or password", message.getMessage());
			assertNull(SubjectUtil.getSubject());
			assertEquals("Logon failed", BehindLicence.find(dialog.getUI(), JLabel.class, "StatusText").getText());
			BehindLicence.closeMessage(message);
			LogonLicenceTest.waitForInput(dialog.getUI());
		}
		LogonLicenceTest.logOn(dialog.getUI(), "admin", "admin");
		assertEquals("No license available", BehindLicence.waitForMessage().getMessage());
	}
}
