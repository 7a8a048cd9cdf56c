/*
 * Tests the browser window that CommandManager's Browser.Run command returns. shown() turns the
 * current view into a string: the form path for a FormViewer with an address, the address for an
 * ObjectViewer, and null otherwise. waitShown polls that string on the event thread. The first
 * test walks the history, opens the NE as an object and picks Ports from the Views popup. It then
 * checks that Ports is stored as the preferred view and applies to NE-2. The second test opens a
 * link whose parameter holds an apostrophe and looks for the new window.
 */
package no.dravivio.client.appl.viewer;

import static org.junit.Assert.*;

import java.awt.Frame;
import java.awt.Window;
import java.util.concurrent.Callable;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import no.dravivio.client.appl.AppDriver;
import no.dravivio.client.appl.formviewer.FormViewer;
import no.dravivio.client.appl.objectviewer.ObjectViewer;
import no.dravivio.client.gui.AxxAddressRadioButtonMenuItem;
import no.dravivio.client.gui.AxxPopupButton;
import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.gui.addressing.Address;
import no.dravivio.client.gui.action.CommandManager;
import no.dravivio.client.startup.BehindLicence;
import no.dravivio.client.util.UserMgtUtil;

import org.junit.Test;

/**
 * The browser window, from behind the licence check: Browser.Run opens a window titled Browser
 * with an address, Back and Forward walk the history, an object opens in its first view, and a view
 * chosen from the Views button (listed by title) becomes the preferred view of the object's type.
 */
public class ViewerTest
{
	/**
	 * MOID text of NE-1, placed inside form and object addresses.
	 */
	private static final String NE = "MOID[no.dravivio.im.tech.device.Device,eqroot,10.0.0.1]";

	private static String shown(Viewer v)
	{
		if (v.getCurrent() instanceof FormViewer && ((FormViewer) v.getCurrent()).getModel().getAddress() != null)
			return ((FormViewer) v.getCurrent()).getModel().getAddress().getPath();
		return v.getCurrent() instanceof ObjectViewer ? String.valueOf(v.getCurrent().getAddress()) : null;
	}

	/**
	 * Polls every 100 ms for up to 20 s until the shown string contains part. It fails with the
	 * last string seen, which may be null.
	 */
	private static void waitShown(final Viewer v, final String part) throws Exception
	{
		long end = System.currentTimeMillis() + 20000;
		// A one-element array lets the runnable on the event thread hand its result back, since it
		// cannot assign a local variable.
		final String[] now = new String[1];
		while (System.currentTimeMillis() < end)
		{
			SwingUtilities.invokeAndWait(new Runnable()
			{
				public void run()
				{
					now[0] = shown(v);
				}
			});
			if (now[0] != null && now[0].contains(part))
				return;
			Thread.sleep(100);
		}
		fail("Shows " + now[0] + ", not " + part);
	}

	@Test(timeout = 120000)
	public void backForwardAndPreferredView() throws Exception
	{
		BehindLicence.logOn();
		// The address sits in single quotes inside the command text, and its moid parameter
		// carries the NE.
		AxxResult r = CommandManager.getInstance().execute(
			"Browser.Run(address:'form://../res/forms/Device.form?moid=" + NE + "')", null);
		final Viewer v = (Viewer) r.getResultObject();
		assertEquals("Browser", ((Frame) v.getFrame().getComponent()).getTitle());
		waitShown(v, "Device.form");
		AppDriver.onEdt(new Runnable()
		{
			public void run()
			{
				// Navigation calls run on the event thread; waitShown then waits for the new view,
				// because the change is not seen at once.
				v.open("form://../res/forms/System.form");
			}
		});
		waitShown(v, "System.form");
		AppDriver.onEdt(new Runnable()
		{
			public void run()
			{
				// back() must return to Device.form, and forward() below must go to System.form
				// again.
				v.back();
			}
		});
		waitShown(v, "Device.form");
		AppDriver.onEdt(new Runnable()
		{
			public void run()
			{
				v.forward();
			}
		});
		waitShown(v, "System.form");
		AppDriver.onEdt(new Runnable()
		{
			public void run()
			{
				// With no preferred view stored yet, the object opens in its first view,
				// Device.form.
				v.open("object://" + NE);
			}
		});
		// no preferred view yet: the element, no table, opens in its first view
		waitShown(v, "Device.form");

		// The popup menu is taken out of the event-thread runnable through this array.
		final JPopupMenu[] views = new JPopupMenu[1];
		AppDriver.onEdt(new Runnable()
		{
			public void run()
			{
				AxxPopupButton b = BehindLicence.find(v.getToolbarContainer(), AxxPopupButton.class, null);
				assertTrue(b.isEnabled());
				views[0] = b.getPopupMenu();
			}
		});
		// Two entries are expected, and index 1 is the Ports view clicked below.
		assertEquals(2, views[0].getComponentCount());
		assertEquals("Ports", ((AxxAddressRadioButtonMenuItem) views[0].getComponent(1)).getText());
		AppDriver.onEdt(new Runnable()
		{
			public void run()
			{
				((AxxAddressRadioButtonMenuItem) views[0].getComponent(1)).doClick();
			}
		});
		waitShown(v, "Ports");
		// Choosing a view is written to the user's ViewConfig.xml, which is what makes it the
		// preferred view.
		assertTrue(UserMgtUtil.getInstance().getUserConfig("ViewConfig.xml").contains("Ports"));

		AppDriver.onEdt(new Runnable()
		{
			public void run()
			{
				v.open("object://" + NE);
			}
		});
		waitShown(v, "Ports,10.0.0.1");

		// the preferred view holds for the equipment type: NE-2 shows its own ports
		AppDriver.onEdt(new Runnable()
		{
			public void run()
			{
				v.open("object://MOID[no.dravivio.im.tech.device.Device,eqroot,10.0.0.2]");
			}
		});
		// The IfIndex column is found by its header, so the check does not depend on column order.
		// Two rows with 201 first are taken as NE-2's own ports.
		AppDriver.waitFor(new Callable<Boolean>()
		{
			public Boolean call()
			{
				JTable t = AppDriver.all(v.getCurrent().getUI(), JTable.class).get(0);
				int ifIndex = t.getColumnModel().getColumnIndex("IfIndex");
				return t.isShowing() && t.getRowCount() == 2 && "201".equals(String.valueOf(t.getValueAt(0, ifIndex)));
			}
		});
	}

	/** A link opened in a new window keeps a quote of its address. */
	@Test(timeout = 120000)
	public void linkWithAQuoteOpensInANewWindow() throws Exception
	{
		BehindLicence.logOn();
		final Viewer v = (Viewer) CommandManager.getInstance().execute(
			"Browser.Run(address:'form://../res/forms/System.form')", null).getResultObject();
		AppDriver.onEdt(new Runnable()
		{
			public void run()
			{
				// The note value holds an apostrophe, the same character that quotes addresses in
				// the Browser.Run commands above.
				v.openLinkInNewWindow(new Address("form://../res/forms/System.form?note=it's"));
			}
		});
		// Resolves every component of every window to its DesktopWindow. It looks for a Viewer
		// other than v whose form address still reads note as "it's".
		AppDriver.waitFor(new Callable<Boolean>()
		{
			public Boolean call()
			{
				for (Window w : Window.getWindows())
					for (JComponent c : AppDriver.all(w, JComponent.class))
					{
						DesktopWindow dw = DesktopWindow.getDesktopWindow(c);
						if (dw instanceof Viewer && dw != v && ((Viewer) dw).getCurrent() instanceof FormViewer
							&& "it's".equals(((FormViewer) ((Viewer) dw).getCurrent()).getModel().getAddress().getParam("note")))
							return true;
					}
				return false;
			}
		});
	}
}
