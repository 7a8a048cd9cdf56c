package no.dravivio.client.startup;

import static org.junit.Assert.*;

import java.awt.Container;
import java.awt.event.KeyEvent;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import no.dravivio.client.gui.Client;
import no.dravivio.common.Env;
import no.dravivio.common.as.ServiceLocator;
import no.dravivio.common.lang.TranslationManager;
import no.dravivio.standin.ne.NetworkElementStandIn;

/**
 * The launcher ({@code bin/client -service Launcher -desktop AXXTMN}) against the network element
 * stand-in: a refused touch keeps the logon dialog with its message; an accepted one remembers the
 * element and starts the client for it as a child process.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LauncherTest
{
	private static final long TIMEOUT = 60000;
	private static NetworkElementStandIn ne;
	private static Thread main;

	/** Starts the stand-in and the launcher, and points the touch at the stand-in; an empty home (no known hosts). */
	@BeforeClass
	public static void setUp() throws Exception
	{
		System.setProperty("user.home", Files.createTempDirectory("home").toString());
		ne = new NetworkElementStandIn();
		String port = String.valueOf(ne.start(0));
		main = new Thread("Launcher main")
		{
			public void run()
			{
				Client.main(new String[] { "-service", "Launcher", "-desktop", "AXXTMN" });
			}
		};
		main.setDaemon(true);
		main.start();
		long end = System.currentTimeMillis() + TIMEOUT;
		while (ServiceLocator.getInstance().lookup("TouchService", false) == null && System.currentTimeMillis() < end)
			Thread.sleep(50);
		((SshTouchService) ServiceLocator.getInstance().lookup("TouchService", true)).getProperties().setProperty("port", port);
	}

	/** Stops the stand-in and the child program. */
	@AfterClass
	public static void tearDown() throws Exception
	{
		ne.stop();
		Iterator<ProcessHandle> it = ProcessHandle.current().descendants().iterator();
		while (it.hasNext())
			it.next().destroy();
	}

	/** A wrong password: the touch is refused, the message shows and the dialog stays for another try. */
	@Test(timeout = 120000)
	public void aRefusedTouchKeepsTheDialog() throws Exception
	{
		logOn("127.0.0.1", "admin", "nope");
		BehindLicence.answerHostKey(true);
		assertEquals("Wrong user name or password for 127.0.0.1", closeMessage());
		waitForDialog();
		assertTrue(main.isAlive());
		assertTrue(ProcessHandle.current().children().count() == 0);
	}

	/** The right logon: the element is remembered and the client starts for it as a child process. */
	@Test(timeout = 120000)
	public void bLaunchStartsTheClientForTheNE() throws Exception
	{
		logOn("127.0.0.1", "admin", "admin");
		BehindLicence.answerHostKey(true);
		long end = System.currentTimeMillis() + TIMEOUT;
		List<String> args = null;
		while (args == null || !args.contains("-ip 127.0.0.1"))
		{
			assertTrue("No child process", System.currentTimeMillis() < end);
			Thread.sleep(100);
			Iterator<ProcessHandle> it = ProcessHandle.current().children().iterator();
			if (it.hasNext())
				args = Arrays.asList(it.next().info().arguments().orElse(new String[0]));
		}
		assertTrue(args.toString(), args.containsAll(Arrays.asList("-user admin", "-password", "admin", "-desktop AXXTMN",
				"-PID " + ProcessHandle.current().pid())));
		assertTrue(args.toString(), args.contains("-launcher " + new java.io.File("client").getCanonicalPath()
				+ "*-service*Launcher*-desktop*AXXTMN"));
		Preferences prefs = Preferences.userRoot().node("Login");
		assertEquals("127.0.0.1", prefs.get("CRAFT.IP.DEFAULT", null));
		boolean listed = false;
		for (int i = 0; prefs.get("CRAFT.IP." + i, null) != null; i++)
			listed |= "NE-Local - 127.0.0.1".equals(prefs.get("CRAFT.IP." + i, null));
		assertTrue(listed);
	}

	private static Container waitForDialog() throws Exception
	{
		long end = System.currentTimeMillis() + TIMEOUT;
		while (true)
		{
			LauncherStartup startup = (LauncherStartup) Env.getInstance().getObject("STARTUP");
			if (startup != null && startup.getLogonDialog() != null && startup.getLogonDialog().isVisible())
			{
				Container ui = startup.getLogonDialog().getUI();
				JTextField user = field(ui, "$LogonDialog.USER");
				if (user != null && user.isEnabled())
					return ui;
			}
			assertTrue("No logon dialog", System.currentTimeMillis() < end);
			Thread.sleep(100);
		}
	}

	private static JTextField field(Container ui, String key)
	{
		return BehindLicence.find(ui, JTextField.class, TranslationManager.getInstance().getString(key));
	}

	private static void logOn(final String ip, final String user, final String password) throws Exception
	{
		final Container ui = waitForDialog();
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				field(ui, "$LogonDialog.IP_VAL").setText(ip);
				field(ui, "$LogonDialog.USER").setText(user);
				JTextField pw = field(ui, "$LogonDialog.PASSWORD");
				pw.setText(password);
				// as a user types: the dialog enables "Logon" when a key is released
				pw.dispatchEvent(new KeyEvent(pw, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_A,
						'a'));
				BehindLicence.find(ui, AbstractButton.class, "Logon").doClick();
			}
		});
	}

	/** Waits for a message dialog, returns its text and presses OK. */
	private static String closeMessage() throws Exception
	{
		JOptionPane pane = BehindLicence.waitForMessage();
		String text = String.valueOf(pane.getMessage());
		BehindLicence.closeMessage(pane);
		return text;
	}
}
