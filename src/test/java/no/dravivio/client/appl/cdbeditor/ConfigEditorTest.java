/*
 * Drives the configuration editor through its menus and dialogs on a fresh temporary copy of the
 * sample file, so the file under res is never written. open starts the editor with the
 * ConfigEditor.Run command. Plain state changes go through onEdt, which blocks until they have
 * run. Menu clicks that raise a dialog go through invokeLater, and waitForDialog then finds the
 * dialog by title by polling Window.getWindows. Results are read from the editor's listModel and
 * table, and reloading the file with open(path) shows what Save wrote.
 */
package no.dravivio.client.appl.cdbeditor;

import static no.dravivio.client.appl.AppDriver.all;
import static no.dravivio.client.appl.AppDriver.onEdt;
import static org.junit.Assert.*;

import java.awt.Container;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

import no.dravivio.client.gui.ApplicationManager;
import no.dravivio.client.gui.action.CommandManager;
import no.dravivio.client.startup.BehindLicence;

/**
 * The configuration editor from behind the licence check, on a copy of the sample file
 * res/software/CFG/node.TN_1.cdb (blocks "sys-0" and "sysORDescr.5"): an edited value is saved
 * and read back; Add clones a block with a new index, Delete removes one after Yes; a file of an
 * unknown equipment is refused.
 */
public class ConfigEditorTest
{
	/**
	 * Open starts in the editor's folder res/software/CFG; Edit + Save, Add (clone as index 6), Delete
	 * after Yes, Save again: the file read back holds all of it.
	 */
	@Test(timeout = 180000)
	public void editsClonesDeletesAndSaves() throws Exception
	{
		File dir = Files.createTempDirectory("cdb").toFile();
		final File file = new File(dir, "node.TN_1.cdb");
		// The source path is relative to the working directory, so the tests must run from a
		// folder beside res. refusesUnknownEquipment shows that the copy's name decides whether it
		// is accepted, so the name is kept here.
		Files.copy(new File("../res/software/CFG/node.TN_1.cdb").toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		final ConfigEditor ed = open(file);
		assertEquals("[sys-0, sysORDescr.5]", ed.listModel.toString());
		assertEquals("sysName.0", ed.table.getValueAt(0, 0));
		assertEquals("NE-1", String.valueOf(ed.table.getValueAt(0, 1)));
		// invokeLater, not onEdt: the file chooser dialog is modal, so a blocking call would not
		// return until it closed.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				menuItem(ed, "Open").doClick();
			}
		});
		final JDialog open = waitForDialog("Open");
		final JFileChooser chooser = all(open, JFileChooser.class).get(0);
		// Both sides are made canonical because the expected path contains a "..", which the
		// chooser's folder need not.
		assertEquals(new File("../res/software/CFG").getCanonicalFile(), chooser.getCurrentDirectory().getCanonicalFile());
		onEdt(new Runnable()
		{
			public void run()
			{
				chooser.cancelSelection();
			}
		});
		waitUntilClosed(open);

		onEdt(new Runnable()
		{
			public void run()
			{
				// Row 0 of sys-0 is edited, the list gets a focus event, and then sysORDescr.5
				// (index 1) is selected. That is the block Add clones next; the edit itself is
				// checked after the reload.
				ed.table.setValueAt("Oslo-7", 0, 1);
				ed.list.dispatchEvent(new FocusEvent(ed.list, FocusEvent.FOCUS_GAINED));
				ed.list.setSelectedIndex(1);
			}
		});
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				menuItem(ed, "Add").doClick();
			}
		});
		final JDialog add = waitForDialog("Add new block");
		onEdt(new Runnable()
		{
			public void run()
			{
				// Index 6 is entered. The clone is appended as sysORDescr.6 and shown, which is
				// why row 0 then reads "Fan unit".
				all(add, JTextField.class).get(0).setText("6");
				button(add, "OK").doClick();
			}
		});
		assertEquals("[sys-0, sysORDescr.5, sysORDescr.6]", ed.listModel.toString());
		assertEquals("Fan unit", String.valueOf(ed.table.getValueAt(0, 1)));

		onEdt(new Runnable()
		{
			public void run()
			{
				// Index 1 is still sysORDescr.5, so Delete removes the original and keeps the
				// clone.
				ed.list.setSelectedIndex(1);
			}
		});
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				menuItem(ed, "Delete").doClick();
			}
		});
		final JDialog confirm = waitForDialog("Warning");
		onEdt(new Runnable()
		{
			public void run()
			{
				button(confirm, "Yes").doClick();
			}
		});
		// Waits for the confirmation to close and for the EDT to drain, so the deletion has run
		// before Save is pressed.
		waitUntilClosed(confirm);
		onEdt(new Runnable()
		{
			public void run()
			{
				menuItem(ed, "Save").doClick();
			}
		});

		onEdt(new Runnable()
		{
			public void run()
			{
				try
				{
					// The reload replaces the list and table, so the checks below see the file's
					// content and not the editor's memory.
					ed.open(file.getPath());
				}
				catch (Exception e)
				{
					throw new RuntimeException(e);
				}
			}
		});
		// Expected result: sys-0 is kept with its edited value, sysORDescr.5 is gone, and
		// sysORDescr.6 is present.
		assertEquals("[sys-0, sysORDescr.6]", ed.listModel.toString());
		assertEquals("Oslo-7", String.valueOf(ed.table.getValueAt(0, 1)));
		onEdt(new Runnable()
		{
			public void run()
			{
				ed.list.setSelectedIndex(1);
			}
		});
		assertEquals("sysORDescr.6", ed.table.getValueAt(0, 0));
		assertEquals("Fan unit", String.valueOf(ed.table.getValueAt(0, 1)));
	}

	/** A copy of sysORDescr.6 as index 7 keeps the OID before the index, though "6" is also in 1.3.6.1... */
	@Test(timeout = 180000)
	public void clonesABlockWhoseIndexAlsoStartsItsOid() throws Exception
	{
		File dir = Files.createTempDirectory("cdb").toFile();
		final File file = new File(dir, "node.TN_1.cdb");
		Files.copy(new File("../res/software/CFG/node.TN_1.cdb").toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		final ConfigEditor ed = open(file);
		// Filled inside the EDT task and checked after it, because the editor is disposed in that
		// same task.
		final Object[] shown = new Object[2];
		onEdt(new Runnable()
		{
			public void run()
			{
				try
				{
					ed.open(file.getPath());
				}
				catch (Exception e)
				{
					throw new RuntimeException(e);
				}
				ed.list.setSelectedIndex(1);
				// "6" clones sysORDescr.5 and leaves the clone selected, as Add did above. "7"
				// then clones sysORDescr.6, which is the case the method comment describes.
				ed.applyConfig("6");
				ed.applyConfig("7");
				shown[0] = ed.listModel.toString();
				shown[1] = ed.table.getValueAt(0, 0);
				// Disposed so the editor is not still registered when another test opens one.
				ed.dispose();
			}
		});
		assertEquals("[sys-0, sysORDescr.5, sysORDescr.6, sysORDescr.7]", shown[0]);
		assertEquals("sysORDescr.7", shown[1]);
	}

	/** A file of an equipment with no configuration gives "Unsupported configuration!". */
	@Test(timeout = 180000)
	public void refusesUnknownEquipment() throws Exception
	{
		File dir = Files.createTempDirectory("cdb").toFile();
		// The content is the same as the sample file; only the equipment part of the name differs.
		File file = new File(dir, "node.XYZ_1.cdb");
		Files.copy(new File("../res/software/CFG/node.TN_1.cdb").toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		final String path = file.getPath();
		BehindLicence.desktop();
		// invokeLater keeps this thread free to wait for the Error dialog the command raises.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				CommandManager.getInstance().execute("ConfigEditor.Run(filename:'" + path + "')", null);
			}
		});
		final JDialog error = waitForDialog("Error");
		final List<String> texts = new ArrayList<String>();
		onEdt(new Runnable()
		{
			public void run()
			{
				// All label texts are collected because the message is only one of the dialog's
				// labels. The list is also the failure text if the check fails.
				for (JLabel l : all(error, JLabel.class))
					texts.add(l.getText());
				button(error, "OK").doClick();
			}
		});
		assertTrue(texts.toString(), texts.contains("Unsupported configuration!"));
	}

	/** Opens the editor on a file as the Run command does with a "filename" parameter. */
	private static ConfigEditor open(File file) throws Exception
	{
		// The command runs on the EDT, and the registration check is made there too, with the
		// command's result as the failure message. The editor is then fetched again for the
		// caller.
		BehindLicence.desktop();
		final String path = file.getPath();
		onEdt(new Runnable()
		{
			public void run()
			{
				assertTrue(CommandManager.getInstance().execute("ConfigEditor.Run(filename:'" + path + "')", null).toString(),
					ApplicationManager.getInstance().getApplication(ConfigEditor.class) != null);
			}
		});
		return (ConfigEditor) ApplicationManager.getInstance().getApplication(ConfigEditor.class);
	}

	/**
	 * Matches by component name, not by the text shown, and fails when no item has that name.
	 */
	private static JMenuItem menuItem(ConfigEditor ed, String name)
	{
		for (JMenuItem m : all(ed.getUI(), JMenuItem.class))
			if (name.equals(m.getName()))
				return m;
		throw new AssertionError("No menu item " + name);
	}

	/**
	 * Polls every 100 ms for up to 20 s for a showing JDialog with exactly this title. isShowing
	 * skips dialogs that are disposed but still listed by getWindows.
	 */
	private static JDialog waitForDialog(String title) throws Exception
	{
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end)
		{
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle()))
					return (JDialog) w;
			Thread.sleep(100);
		}
		throw new AssertionError("No dialog " + title);
	}

	/**
	 * Waits up to 20 s for the window to hide, without failing when time runs out. The empty onEdt
	 * task then returns only after the events queued before it have been handled.
	 */
	private static void waitUntilClosed(Window w) throws Exception
	{
		long end = System.currentTimeMillis() + 20000;
		while (w.isShowing() && System.currentTimeMillis() < end)
			Thread.sleep(50);
		onEdt(new Runnable()
		{
			public void run()
			{
			}
		});
	}

	/**
	 * Returns the first button, in component order, whose text equals text.
	 */
	private static AbstractButton button(Container c, String text)
	{
		for (AbstractButton b : all(c, AbstractButton.class))
			if (text.equals(b.getText()))
				return b;
		throw new AssertionError("No button " + text);
	}
}
