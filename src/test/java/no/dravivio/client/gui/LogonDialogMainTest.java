package no.dravivio.client.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

import no.dravivio.client.startup.BehindLicence;

import org.junit.Test;

/**
 * {@code LogonDialog.main} opens the older logon dialog standalone with its user, community and IP
 * fields and its Logon and Exit buttons; Exit ends the program.
 */
public class LogonDialogMainTest
{
	@Test(timeout = 120000)
	public void mainOpensTheOlderLogonDialog() throws Exception
	{
		// on a thread that keeps the program alive, as the launcher's main thread does (the test's is a daemon)
		Thread main = new Thread(new Runnable()
		{
			public void run()
			{
				LogonDialog.main(new String[0]);
			}
		});
		main.setDaemon(false);
		main.start();
		main.join();
		Window window = null;
		for (Window w : Window.getWindows())
		{
			AbstractButton logon = BehindLicence.find(w, AbstractButton.class, "Logon");
			if (w.isShowing() && logon != null && DesktopWindow.getDesktopWindow(logon) instanceof LogonDialog)
				window = w;
		}
		assertTrue("the dialog shows", window != null);
		List<String> texts = new ArrayList<String>();
		collect(window, texts);
		assertTrue(texts.toString(), texts.equals(Arrays.asList("User:", "", "Community:", "public", "Network element:", "")));
		assertEquals("Log on", BehindLicence.find(window, AbstractButton.class, "Logon").getText());
		assertEquals("Exit", BehindLicence.find(window, AbstractButton.class, "Exit").getText());

		// Exit ends the program: no thread of the dialog or the services it started is left to keep it running
		BehindLicence.click(BehindLicence.find(window, AbstractButton.class, "Exit"));
		List<String> alive = running();
		long end = System.currentTimeMillis() + 30000;
		while (!alive.isEmpty() && System.currentTimeMillis() < end)
		{
			Thread.sleep(200);
			alive = running();
		}
		assertTrue("still running: " + alive, alive.isEmpty());
	}

	/** The live threads that keep a program alive, but for the test run's own. */
	private static List<String> running()
	{
		List<String> names = new ArrayList<String>();
		for (Thread t : Thread.getAllStackTraces().keySet())
		{
			if (t.isAlive() && !t.isDaemon() && t != Thread.currentThread() && !"main".equals(t.getName()))
				names.add(t.getName());
		}
		return names;
	}

	/** The texts of the field labels and the fields, in order. */
	private static void collect(Container c, List<String> texts)
	{
		for (Component child : c.getComponents())
		{
			if (child instanceof JLabel && ((JLabel) child).getText().endsWith(":"))
				texts.add(((JLabel) child).getText());
			else if (child instanceof JTextField)
				texts.add(((JTextField) child).getText());
			else if (child instanceof Container)
				collect((Container) child, texts);
		}
	}
}
