package no.dravivio.client.appl.configbrowser;

import static no.dravivio.client.appl.AppDriver.all;
import static no.dravivio.client.appl.AppDriver.onEdt;
import static no.dravivio.client.appl.AppDriver.openFromMenu;
import static org.junit.Assert.*;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;

import org.junit.Test;

import no.dravivio.common.config.ConfigContainer;

/**
 * The configuration browser from behind the licence check, opened from its Desktop menu item: the
 * mbeans tab shows the page of a known MBean, its config:// link to the SNMP mapping opens the
 * snmp tab on that page (for an MBean of the TN store and one of the Common store), Back walks
 * back through the pages seen before, and Search finds keys whatever their case and says so when
 * nothing is found.
 */
public class ConfigBrowserTest
{
	private static final String ROOT = "no.dravivio.im.tech.shelf.TNRoot";
	private static final String SLOT = "no.dravivio.im.tech.shelf.Slot";
	private static final String EQUIPMENT_ROOT = "no.dravivio.im.tech.shelf.EquipmentRoot";

	/** Shows the TNRoot page, follows its SNMP link, and walks Back; follows EquipmentRoot's SNMP link. */
	@Test(timeout = 180000)
	public void showsPagesAndFollowsLinks() throws Exception
	{
		final ConfigBrowser b = openFromMenu("Config Browser", ConfigBrowser.class);
		final ConfigBrowser.TypePanel mbeans = b.tabs.getTypePanel("mbeans");
		waitFor(new Check()
		{
			public boolean ok()
			{
				return mbeans.contlist.getModel().getSize() >= 2;
			}
		});
		onEdt(new Runnable()
		{
			public void run()
			{
				mbeans.contlist.setSelectedIndex(containerIndex(mbeans, "TN"));
				mbeans.itemlist.setSelectedIndex(indexOf(mbeans, SLOT));
				mbeans.itemlist.setSelectedIndex(indexOf(mbeans, ROOT));
			}
		});
		waitForText(mbeans, ROOT);
		assertTrue(mbeans.html.getText().contains("Location"));
		assertTrue(mbeans.html.getText().contains("restart"));

		final ConfigBrowser.TypePanel snmp = followSnmpLink(b, mbeans);
		waitForText(snmp, "1.3.6.1.2.1.1.5.0");
		assertTrue(snmp.html.getText().contains("Label"));

		onEdt(new Runnable()
		{
			public void run()
			{
				button(b, "Back").doClick();
			}
		});
		assertSame(mbeans, b.tabs.getCurrentPanel());
		waitForText(mbeans, ROOT);
		onEdt(new Runnable()
		{
			public void run()
			{
				button(b, "Back").doClick();
			}
		});
		waitForText(mbeans, SLOT);

		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				button(b, "Search").doClick();
			}
		});
		JDialog search = null;
		for (long end = System.currentTimeMillis() + 20000; search == null && System.currentTimeMillis() < end; Thread.sleep(100))
			for (Window w : Window.getWindows())
				if (w instanceof SearchDialog && w.isShowing())
					search = (JDialog) w;
		assertNotNull("search dialog", search);
		assertEquals("Found 1 matches for \"tnroot\"", find(search, "tnroot"));
		assertEquals("Found 0 matches for \"zzz\"", find(search, "zzz"));
		final JDialog dialog = search;
		onEdt(new Runnable()
		{
			public void run()
			{
				dialog.dispose();
				b.tabs.setSelectedComponent(mbeans);
				mbeans.contlist.setSelectedIndex(containerIndex(mbeans, "Common"));
				mbeans.itemlist.setSelectedIndex(indexOf(mbeans, EQUIPMENT_ROOT));
			}
		});
		waitForText(mbeans, "config://snmp/Common/" + EQUIPMENT_ROOT);
		waitForText(followSnmpLink(b, mbeans), EQUIPMENT_ROOT);
	}

	/** Follows the SNMP link of the shown MBean page and returns the snmp tab it opens. */
	private static ConfigBrowser.TypePanel followSnmpLink(final ConfigBrowser b, final ConfigBrowser.TypePanel mbeans)
		throws Exception
	{
		Matcher m = Pattern.compile("href=\"(config://snmp/[^\"]*)\"").matcher(mbeans.html.getText());
		assertTrue(mbeans.html.getText(), m.find());
		final URL link = new URL(m.group(1));
		onEdt(new Runnable()
		{
			public void run()
			{
				b.hyperlinkUpdate(new HyperlinkEvent(mbeans.html, HyperlinkEvent.EventType.ACTIVATED, link));
			}
		});
		ConfigBrowser.TypePanel snmp = b.tabs.getTypePanel("snmp");
		assertSame(snmp, b.tabs.getCurrentPanel());
		return snmp;
	}

	/** Types a text into the search dialog and returns its status line when the search is done. */
	private static String find(final JDialog d, final String text) throws Exception
	{
		onEdt(new Runnable()
		{
			public void run()
			{
				JTextField f = all(d, JTextField.class).get(0);
				f.setText(text);
				f.dispatchEvent(new KeyEvent(f, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_END,
					KeyEvent.CHAR_UNDEFINED));
			}
		});
		final String[] status = new String[1];
		waitFor(new Check()
		{
			public boolean ok()
			{
				for (JLabel l : all(d, JLabel.class))
					if (l.getText().startsWith("Found "))
						status[0] = l.getText();
				return status[0] != null && status[0].contains(text);
			}
		});
		return status[0];
	}

	private static int containerIndex(ConfigBrowser.TypePanel p, String id)
	{
		for (int i = 0; i < p.contlist.getModel().getSize(); i++)
			if (id.equals(((ConfigContainer) p.contlist.getModel().getElementAt(i)).getId().getIds()))
				return i;
		throw new AssertionError("No container " + id);
	}

	private static int indexOf(ConfigBrowser.TypePanel p, String item)
	{
		for (int i = 0; i < p.itemlist.getModel().getSize(); i++)
			if (item.equals(p.getId(p.itemlist.getModel().getElementAt(i))))
				return i;
		throw new AssertionError("No item " + item);
	}

	private static void waitForText(final ConfigBrowser.TypePanel p, final String text) throws Exception
	{
		waitFor(new Check()
		{
			public boolean ok()
			{
				return p.html.getText().contains(text);
			}
		});
	}

	/** A condition checked on the Swing thread. */
	interface Check
	{
		boolean ok();
	}

	private static void waitFor(final Check c) throws Exception
	{
		long end = System.currentTimeMillis() + 20000;
		final boolean[] ok = new boolean[1];
		while (System.currentTimeMillis() < end)
		{
			onEdt(new Runnable()
			{
				public void run()
				{
					ok[0] = c.ok();
				}
			});
			if (ok[0])
				return;
			Thread.sleep(100);
		}
		fail("Timed out");
	}

	private static AbstractButton button(ConfigBrowser b, String text)
	{
		for (AbstractButton x : all(b.getUI(), AbstractButton.class))
			if (text.equals(x.getText()))
				return x;
		throw new AssertionError("No button " + text);
	}
}
