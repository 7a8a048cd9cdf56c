package no.dravivio.client.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import no.dravivio.client.appl.AppDriver;
import no.dravivio.client.gui.ImportDialogModePanel;
import no.dravivio.client.gui.TMLogonDialog;

import org.junit.Test;

/**
 * Importing an NE list in the logon dialog (Import button, ImportDialog): the NE chooser lists
 * the elements and they are saved under the Preferences node "Login"; choosing a saved element
 * fills the IP field and logging on to it keeps its name in the list; a file that is not a list
 * gives the dialog's error message.
 */
public class ImportNeListTest
{
	@Test(timeout = 120000)
	public void importedNesFillTheChooserAndChoosingOneFillsTheIp() throws Exception
	{
		final TMLogonDialog dialog = BehindLicence.startProgram();
		// a logon first remembers its server as the default of the list
		LogonLicenceTest.logOn(dialog.getUI(), "admin", "admin");
		BehindLicence.closeMessage(BehindLicence.waitForMessage());
		LogonLicenceTest.waitForInput(dialog.getUI());
		waitClosed(importList(dialog, "10.0.0.3\nNE-1 - 10.0.0.1\n10.0.0.2 - NE-2\n", true));
		waitClosed(importList(dialog, "NE-4 - 10.0.0.4\n", true));
		assertEquals(set("localhost", "IPv4-10.0.0.3", "NE-1", "NE-2", "NE-4"), chooserItems(dialog));
		assertEquals(set("localhost", "IPv4-10.0.0.3", "NE-1", "NE-2", "NE-4"), saved("CRAFT.NESECTION"));
		assertEquals(set("localhost", "10.0.0.1", "10.0.0.2", "10.0.0.3", "10.0.0.4"), saved("CRAFT.IPSECTION"));

		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				chooser(dialog).setSelectedItem("NE-2");
			}
		});
		assertEquals("10.0.0.2", BehindLicence.find(dialog.getUI(), JTextField.class, "Server").getText());
		LogonLicenceTest.logOn(dialog.getUI(), "admin", "admin");
		BehindLicence.closeMessage(BehindLicence.waitForMessage());
		LogonLicenceTest.waitForInput(dialog.getUI());
		assertEquals(set("localhost", "IPv4-10.0.0.3", "NE-1", "NE-2", "NE-4"), saved("CRAFT.NESECTION"));

		waitClosed(importList(dialog, "NE-5 - 10.0.0.5\n", false));
		assertEquals(set("NE-5"), chooserItems(dialog));
		assertEquals(set("NE-5 - 10.0.0.5"), saved("CRAFT.IP"));
	}

	@Test(timeout = 120000)
	public void fileThatIsNoListGivesTheErrorMessage() throws Exception
	{
		TMLogonDialog dialog = BehindLicence.startProgram();
		Set<String> before = chooserItems(dialog);
		Window importDialog = importList(dialog, "this is no list\nname - no address\n", false);
		JOptionPane message = BehindLicence.waitForMessage();
		assertTrue(message.getMessage().toString(), message.getMessage().toString().startsWith("Errors while overwriting the list:"));
		assertEquals(before, chooserItems(dialog));
		BehindLicence.closeMessage(message);
		waitClosed(importDialog);
	}

	@Test(timeout = 120000)
	public void anAddressWithSpacesAroundIsImported() throws Exception
	{
		TMLogonDialog dialog = BehindLicence.startProgram();
		waitClosed(importList(dialog, " 10.0.0.6\t\n", false));
		assertEquals(set("10.0.0.6"), saved("CRAFT.IPSECTION"));
	}

	/** Presses Import, enters the file of the list, picks the mode and presses Import. */
	private static Window importList(TMLogonDialog dialog, String list, final boolean append) throws Exception
	{
		File file = File.createTempFile("nes", ".properties");
		file.deleteOnExit();
		Files.write(file.toPath(), list.getBytes("ISO-8859-1"));
		BehindLicence.click(BehindLicence.find(dialog.getUI(), AbstractButton.class, "Import"));
		final Window importDialog = waitForImportDialog();
		final String path = file.getPath();
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				BehindLicence.type(BehindLicence.find(importDialog, JTextField.class, null), path);
				BehindLicence.find(importDialog, AbstractButton.class, append ? "Append" : "Overwrite").doClick();
			}
		});
		AbstractButton load = AppDriver.button(importDialog, "Import");
		assertTrue(load.isEnabled());
		BehindLicence.click(load);
		return importDialog;
	}

	/** Waits until the import dialog has closed. */
	private static void waitClosed(Window importDialog) throws Exception
	{
		long end = System.currentTimeMillis() + 30000;
		while (importDialog.isShowing() && System.currentTimeMillis() < end)
			Thread.sleep(50);
		assertTrue(!importDialog.isShowing());
	}

	private static Window waitForImportDialog() throws Exception
	{
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end)
		{
			for (Window w : Window.getWindows())
			{
				if (w.isShowing() && BehindLicence.find(w, ImportDialogModePanel.class, null) != null)
					return w;
			}
			Thread.sleep(50);
		}
		throw new IllegalStateException("No import dialog");
	}

	private static JComboBox chooser(TMLogonDialog dialog)
	{
		return BehindLicence.find(dialog.getUI(), JComboBox.class, "Network element");
	}

	private static Set<String> chooserItems(TMLogonDialog dialog)
	{
		JComboBox combo = chooser(dialog);
		Set<String> items = new HashSet<String>();
		for (int i = 0; i < combo.getModel().getSize(); i++)
			items.add(String.valueOf(combo.getModel().getElementAt(i)));
		return items;
	}

	private static Set<String> saved(String key)
	{
		Preferences login = Preferences.userRoot().node("Login");
		Set<String> values = new HashSet<String>();
		for (int i = 0; login.get(key + "." + i, null) != null; i++)
			values.add(login.get(key + "." + i, null));
		return values;
	}

	private static Set<String> set(String... values)
	{
		return new HashSet<String>(Arrays.asList(values));
	}
}
