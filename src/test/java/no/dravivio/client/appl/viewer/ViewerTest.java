package no.dravivio.client.appl.viewer;

import static org.junit.Assert.*;

import java.awt.Frame;

import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import no.dravivio.client.appl.AppDriver;
import no.dravivio.client.appl.formviewer.FormViewer;
import no.dravivio.client.appl.objectviewer.ObjectViewer;
import no.dravivio.client.gui.AxxAddressRadioButtonMenuItem;
import no.dravivio.client.gui.AxxPopupButton;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.gui.action.CommandManager;
import no.dravivio.client.startup.BehindLicence;
import no.dravivio.client.util.UserMgtUtil;

import org.junit.Test;

/**
 * The browser window, from behind the licence check: Browser.Run opens a window
 * titled Browser with an address, Back and Forward walk the history, and a view chosen from the Views button becomes the
 * object's preferred view.
 */
public class ViewerTest
{
	private static final String NE = "MOID[no.dravivio.im.tech.device.Device,eqroot,10.0.0.1]";

	private static String shown(Viewer v)
	{
		if (v.getCurrent() instanceof FormViewer && ((FormViewer) v.getCurrent()).getModel().getAddress() != null)
			return ((FormViewer) v.getCurrent()).getModel().getAddress().getPath();
		return v.getCurrent() instanceof ObjectViewer ? String.valueOf(v.getCurrent().getAddress()) : null;
	}

	private static void waitShown(final Viewer v, final String part) throws Exception
	{
		long end = System.currentTimeMillis() + 20000;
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
		AxxResult r = CommandManager.getInstance().execute(
			"Browser.Run(address:'form://../res/forms/Device.form?moid=" + NE + "')", null);
		final Viewer v = (Viewer) r.getResultObject();
		assertEquals("Browser", ((Frame) v.getFrame().getComponent()).getTitle());
		waitShown(v, "Device.form");
		AppDriver.onEdt(new Runnable()
		{
			public void run()
			{
				v.open("form://../res/forms/System.form");
			}
		});
		waitShown(v, "System.form");
		AppDriver.onEdt(new Runnable()
		{
			public void run()
			{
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
				v.open("form://../res/forms/Device.form?moid=" + NE);
			}
		});
		waitShown(v, "Device.form");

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
		assertEquals(2, views[0].getComponentCount());
		AppDriver.onEdt(new Runnable()
		{
			public void run()
			{
				((AxxAddressRadioButtonMenuItem) views[0].getComponent(1)).doClick();
			}
		});
		waitShown(v, "Ports");
		assertTrue(UserMgtUtil.getInstance().getUserConfig("ViewConfig.xml").contains("Ports"));

		AppDriver.onEdt(new Runnable()
		{
			public void run()
			{
				v.open("object://" + NE);
			}
		});
		waitShown(v, "Ports,10.0.0.1");
	}
}
