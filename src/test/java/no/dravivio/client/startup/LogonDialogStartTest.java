package no.dravivio.client.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Container;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import no.dravivio.client.gui.TMLogonDialog;

import org.junit.Test;

/**
 * The start command's path ({@code bin/client -desktop AXXTMN}) opens the logon dialog with the
 * fields the login module asks for and its Import, Logon and Exit buttons, their texts translated
 * and fitting the buttons.
 */
public class LogonDialogStartTest
{
	@Test(timeout = 120000)
	public void logonDialogOpensWithItsFieldsAndButtons() throws Exception
	{
		TMLogonDialog dialog = BehindLicence.startProgram();
		Container ui = dialog.getUI();
		assertTrue(BehindLicence.find(ui, JComboBox.class, "Network element").isShowing());
		assertTrue(BehindLicence.find(ui, JTextField.class, "Server").getText().length() > 0);
		assertTrue(BehindLicence.find(ui, JTextField.class, "User").isShowing());
		assertTrue(BehindLicence.find(ui, JPasswordField.class, "Password").isShowing());
		String[][] buttons = { { "Import", "Import..." }, { "Logon", "Log on" }, { "Exit", "Exit" } };
		for (String[] b : buttons)
		{
			AbstractButton button = BehindLicence.find(ui, AbstractButton.class, b[0]);
			assertEquals(b[1], button.getText());
			assertTrue(b[1] + " fits its button", button.getUI().getPreferredSize(button).width <= button.getWidth());
		}
	}
}
