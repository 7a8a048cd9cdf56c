/*
 * Drives the bug report tool end to end. Each test starts a BugTrackerStandIn on DEFAULT_PORT with
 * a data file, opens the tool from the Desktop menu, checks its Swing components and closes it
 * again. The tracker is stopped in a finally block, so the port is released even when an assertion
 * fails.
 */
package no.dravivio.client.appl.bugreport;

import static org.junit.Assert.*;

import java.awt.Container;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JTextField;

import org.junit.Test;

import no.dravivio.client.appl.AppDriver;
import no.dravivio.client.appl.devtools.DevToolTestersTest;
import no.dravivio.client.appl.devtools.DevToolsTest;
import no.dravivio.client.gui.ApplicationManager;
import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.client.startup.BehindLicence;
import no.dravivio.standin.bz.BugTrackerStandIn;

/**
 * The bug report tool opened from the Desktop menu, with its bug tracker module logging in to
 * the bug tracker stand-in that res/config/Bugzilla.xml points at.
 */
public class BugReportTest
{
	@Test(timeout = 180000)
	public void moduleShowsTheTrackersLists() throws Exception
	{
		// Started before the menu item is chosen, because the version and severity lists checked
		// below come from the data this tracker serves.
		BugTrackerStandIn tracker = new BugTrackerStandIn(BugTrackerStandIn.DEFAULT_PORT,
			BugTrackerStandIn.class.getResource(BugTrackerStandIn.DATA_FILE));
		try
		{
			DesktopWindow w = AppDriver.openFromMenu("Bug Report", BugReport.class);
			Container root = w.getFrame().getContentPane();
			assertTrue(DevToolsTest.labels(root).containsAll(java.util.Arrays.asList("Title", "Version", "Severity")));
			assertNotNull(DevToolsTest.find(root, JTextField.class));
			// Combos are taken in component order: the first holds versions and the second
			// severities. Both the content and the order of their items are asserted.
			List<JComboBox> combos = AppDriver.all(root, JComboBox.class);
			assertEquals(java.util.Arrays.asList("1.0", "1.0.1", "1.1"), items(combos.get(0)));
			assertEquals(java.util.Arrays.asList("blocker", "critical", "major", "normal", "minor", "enhancement"),
				items(combos.get(1)));
			close(w);
		}
		finally
		{
			// Stopping here frees DEFAULT_PORT, which the other test binds again.
			tracker.stop();
		}
	}

	@Test(timeout = 180000)
	public void wrongPasswordIsShown() throws Exception
	{
		// A one-user data file written for this test, so that the module's login fails with the
		// message asserted below.
		File data = File.createTempFile("tracker", ".xml");
		data.deleteOnExit();
		FileWriter out = new FileWriter(data);
		out.write("<tracker><user login=\"reporter\" password=\"other\"/><product name=\"Client\"/></tracker>");
		out.close();
		BugTrackerStandIn tracker = new BugTrackerStandIn(BugTrackerStandIn.DEFAULT_PORT, data.toURI().toURL());
		try
		{
			BehindLicence.desktop();
			final AbstractButton[] item = new AbstractButton[1];
			// The item is clicked with invokeLater so this thread stays free to find and close the
			// message dialog the click raises. The one-slot array makes sure only the first
			// matching item is clicked when several windows carry one.
			javax.swing.SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					for (java.awt.Window win : java.awt.Window.getWindows())
						for (javax.swing.JMenuItem m : AppDriver.all(win, javax.swing.JMenuItem.class))
							if ("Bug Report".equals(m.getText()) && item[0] == null)
								(item[0] = m).doClick();
				}
			});
			assertEquals("User name and/or password wrong!", DevToolTestersTest.closeMessage());
			DesktopWindow w = AppDriver.waitForWindow(BugReport.class);
			assertTrue(DevToolsTest.labels(w.getFrame().getContentPane()).contains("Bugzilla is not available"));
			close(w);
		}
		finally
		{
			tracker.stop();
		}
	}

	/**
	 * Copies the combo's items in index order, so equality checks both content and order. An empty
	 * combo gives an empty list.
	 */
	private static List<Object> items(JComboBox c)
	{
		List<Object> l = new ArrayList<Object>();
		for (int i = 0; i < c.getItemCount(); i++)
			l.add(c.getItemAt(i));
		return l;
	}

	/**
	 * Presses the button bound to the application's Close action on the EDT. It then polls every
	 * 100 ms for up to 20 s until ApplicationManager no longer lists a BugReport, and returns
	 * without failing when time runs out.
	 */
	private static void close(final DesktopWindow w) throws Exception
	{
		AppDriver.onEdt(new Runnable()
		{
			public void run()
			{
				AppDriver.button(javax.swing.SwingUtilities.getWindowAncestor(w.getFrame().getContentPane()),
					w.getApplicationContext().getAction("Close")).doClick();
			}
		});
		long end = System.currentTimeMillis() + 20000;
		while (ApplicationManager.getInstance().getApplication(BugReport.class) != null && System.currentTimeMillis() < end)
			Thread.sleep(100);
	}
}
