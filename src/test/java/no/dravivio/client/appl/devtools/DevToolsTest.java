/*
 * Opens DevTools from the Desktop menu and checks that it lists the three testers, that Refresh
 * builds new entries and that an entry's button opens its tester. It also holds the helpers labels
 * and find, which the other client tests call.
 */
package no.dravivio.client.appl.devtools;

import static no.dravivio.client.appl.AppDriver.all;
import static no.dravivio.client.appl.AppDriver.onEdt;
import static no.dravivio.client.appl.AppDriver.openFromMenu;
import static no.dravivio.client.appl.AppDriver.waitForWindow;
import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Test;

import no.dravivio.client.appl.AppDriver;
import no.dravivio.client.gui.toolbar.ToolbarButton;

/**
 * DevTools from behind the licence check: the Desktop menu item opens it, it lists the three
 * testers, Run opens one, Refresh rebuilds the list.
 */
public class DevToolsTest
{
	/**
	 * The labels the list must show; this array's length matches the count of 3 asserted below.
	 */
	private static final String[] TESTERS = { "Backplane XC Tester v0.1", "XRPC Query Tester v0.2",
		"XRPC Advanced Filter Tester v0.1" };

	@Test(timeout = 180000)
	public void listsRunsAndRefreshes() throws Exception
	{
		final DevTools tools = openFromMenu("DevTools", DevTools.class);
		final Container root = tools.getFrame().getContentPane();
		// Kept so that the entries after Refresh can be compared by identity.
		final List<DevTools.DevToolsEntry> entries = entries(root);
		assertEquals(3, entries.size());
		for (String name : TESTERS)
			assertTrue(name, labels(root).contains(name));

		onEdt(new Runnable()
		{
			public void run()
			{
				AbstractButton refresh = AppDriver.button(SwingUtilities.getWindowAncestor(root), tools.getApplicationContext().getAction("Refresh"));
				assertNotNull("Refresh button", refresh);
				// the program ships no images: each tool bar button shows its action's text
				for (ToolbarButton b : all(SwingUtilities.getWindowAncestor(root), ToolbarButton.class))
					assertEquals(b.getAction().getValue(Action.NAME), b.getText());
				// Pressed inside this EDT task, so the entries read next reflect the refresh,
				// provided it completes before doClick returns.
				refresh.doClick();
			}
		});
		List<DevTools.DevToolsEntry> again = entries(root);
		assertEquals(3, again.size());
		// The first entry is a new object, although the count stays at 3.
		assertNotSame(entries.get(0), again.get(0));

		onEdt(new Runnable()
		{
			public void run()
			{
				// Presses the first button of each entry whose labels include the filter tester's
				// name.
				for (DevTools.DevToolsEntry e : entries(root))
					if (labels(e).contains("XRPC Advanced Filter Tester v0.1"))
						find(e, AbstractButton.class).doClick();
			}
		});
		assertNotNull(waitForWindow(XRPCFilterTester.class));
	}

	static List<DevTools.DevToolsEntry> entries(Container c)
	{
		return all(c, DevTools.DevToolsEntry.class);
	}

	/**
	 * Returns the texts of all labels under c in component order, null texts included.
	 */
	public static List<String> labels(Container c)
	{
		List<String> l = new ArrayList<String>();
		for (JLabel label : all(c, JLabel.class))
			l.add(label.getText());
		return l;
	}

	/**
	 * Returns the first component of the given type in component order, or null when there is
	 * none. closeMessage relies on that null to skip dialogs without a JOptionPane.
	 */
	public static <T extends Component> T find(Container c, Class<T> type)
	{
		List<T> l = all(c, type);
		return l.isEmpty() ? null : l.get(0);
	}
}
