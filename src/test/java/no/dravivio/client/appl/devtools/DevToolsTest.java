package no.dravivio.client.appl.devtools;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.Test;

import no.dravivio.client.gui.ApplicationManager;
import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.client.gui.toolbar.ToolbarButton;
import no.dravivio.client.startup.BehindLicence;

/**
 * DevTools from behind the licence check: the Desktop menu item opens it, it lists the three
 * testers, Run opens one, Refresh rebuilds the list.
 */
public class DevToolsTest
{
	private static final String[] TESTERS = { "Backplane XC Tester v0.1", "XRPC Query Tester v0.2",
		"XRPC Advanced Filter Tester v0.1" };

	@Test(timeout = 180000)
	public void listsRunsAndRefreshes() throws Exception
	{
		final DevTools tools = (DevTools) openFromMenu("DevTools", DevTools.class);
		final Container root = tools.getFrame().getContentPane();
		final List<DevTools.DevToolsEntry> entries = entries(root);
		assertEquals(3, entries.size());
		for (String name : TESTERS)
			assertTrue(name, labels(root).contains(name));

		onEdt(new Runnable()
		{
			public void run()
			{
				AbstractButton refresh = actionButton(SwingUtilities.getWindowAncestor(root), tools.getApplicationContext().getAction("Refresh"));
				assertNotNull("Refresh button", refresh);
				// the program ships no images: each tool bar button shows its action's text
				for (ToolbarButton b : all(SwingUtilities.getWindowAncestor(root), ToolbarButton.class))
					assertEquals(b.getAction().getValue(Action.NAME), b.getText());
				refresh.doClick();
			}
		});
		List<DevTools.DevToolsEntry> again = entries(root);
		assertEquals(3, again.size());
		assertNotSame(entries.get(0), again.get(0));

		onEdt(new Runnable()
		{
			public void run()
			{
				for (DevTools.DevToolsEntry e : entries(root))
					if (labels(e).contains("XRPC Advanced Filter Tester v0.1"))
						find(e, AbstractButton.class).doClick();
			}
		});
		assertNotNull(waitFor(XRPCFilterTester.class));
	}

	/**
	 * Clicks the Desktop menu item of the given text and waits for the application window.
	 *
	 * @param item the menu item's text
	 * @param type the window class
	 * @return the window
	 * @throws Exception when it does not open
	 */
	public static DesktopWindow openFromMenu(final String item, Class type) throws Exception
	{
		BehindLicence.desktop();
		onEdt(new Runnable()
		{
			public void run()
			{
				for (Window w : Window.getWindows())
				{
					for (JMenuItem m : all(w, JMenuItem.class))
					{
						if (item.equals(m.getText()))
						{
							m.doClick();
							return;
						}
					}
				}
				fail("No menu item " + item);
			}
		});
		return waitFor(type);
	}

	/**
	 * @param type a window class
	 * @return the open window of the class, waited for up to 30 s
	 * @throws Exception when none opens
	 */
	public static DesktopWindow waitFor(Class type) throws Exception
	{
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end)
		{
			DesktopWindow w = ApplicationManager.getInstance().getApplication(type);
			if (w != null && w.getFrame() != null)
			{
				onEdt(new Runnable()
				{
					public void run()
					{
					}
				});
				return w;
			}
			Thread.sleep(100);
		}
		throw new IllegalStateException("No window " + type.getName());
	}

	/** Runs on the Swing thread and waits. */
	public static void onEdt(Runnable r) throws Exception
	{
		SwingUtilities.invokeAndWait(r);
	}

	static List<DevTools.DevToolsEntry> entries(Container c)
	{
		return all(c, DevTools.DevToolsEntry.class);
	}

	public static List<String> labels(Container c)
	{
		List<String> l = new ArrayList<String>();
		for (JLabel label : all(c, JLabel.class))
			l.add(label.getText());
		return l;
	}

	public static AbstractButton actionButton(Container c, Object action)
	{
		for (AbstractButton b : all(c, AbstractButton.class))
			if (b.getAction() == action)
				return b;
		return null;
	}

	public static <T extends Component> T find(Container c, Class<T> type)
	{
		List<T> l = all(c, type);
		return l.isEmpty() ? null : l.get(0);
	}

	/** Every component of a type in a container tree, in order. */
	public static <T extends Component> List<T> all(Container c, Class<T> type)
	{
		List<T> l = new ArrayList<T>();
		for (Component child : c.getComponents())
		{
			if (type.isInstance(child))
				l.add(type.cast(child));
			if (child instanceof javax.swing.JMenu)
				l.addAll(all(((javax.swing.JMenu) child).getPopupMenu(), type));
			if (child instanceof Container)
				l.addAll(all((Container) child, type));
		}
		return l;
	}
}
