package no.dravivio.client.gui.terminal;

import static org.junit.Assert.*;

import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import no.dravivio.client.appl.AppDriver;
import no.dravivio.client.startup.BehindLicence;
import no.dravivio.client.util.MgtUtil;
import no.dravivio.common.Env;
import no.dravivio.mgt.MOID;
import no.dravivio.standin.ne.NetworkElementStandIn;

/**
 * The access unit terminal opened from the program (the unit's "Open Terminal" in the Management
 * Tree, "Au.OpenTerminal") against the network element stand-in: it logs in to the unit's CLI,
 * shows it, sends what is typed, and closes when the user leaves the unit; a refused login is
 * reported.
 */
public class TerminalImplTest
{
	private static final long TIMEOUT = 20000;
	private static NetworkElementStandIn ne;

	/** Logs on behind the licence check and points the terminal at the stand-in; an empty home (no known hosts). */
	@BeforeClass
	public static void setUp() throws Exception
	{
		System.setProperty("user.home", Files.createTempDirectory("home").toString());
		BehindLicence.logOn();
		ne = new NetworkElementStandIn();
		Env.getInstance().set("Terminal.sshport", String.valueOf(ne.start(0)));
	}

	/** Stops the stand-in. */
	@AfterClass
	public static void tearDown() throws Exception
	{
		ne.stop();
	}

	/** Logs in to unit 1, shows its PT prompt, runs a typed command and leaves with "exit". */
	@Test(timeout = 60000)
	public void logsInToTheUnitAndShowsTheSession() throws Exception
	{
		open("1");
		BehindLicence.answerHostKey(true);
		TerminalImpl t = AppDriver.waitFor(new Callable<TerminalImpl>()
		{
			public TerminalImpl call()
			{
				return MgtUtil.getInstance().getTerminal("1");
			}
		});
		assertEquals("Radio Link 1", t.getTitle());
		waitFor(t, "PT_1#");
		type(t, "show\n");
		waitFor(t, "Access unit 1, type PT2010");

		type(t, "exit\n");
		assertEquals("Exiting PT...", closeMessage());
		assertNull(MgtUtil.getInstance().getTerminal("1"));
		assertFalse(t.isDisplayable());
	}

	/** A unit whose CLI refuses the login: the terminal tells so and closes. */
	@Test(timeout = 60000)
	public void refusedLoginIsReported() throws Exception
	{
		open("2");
		BehindLicence.answerHostKey(true);
		assertEquals("Please try it again.", closeMessage());
		AppDriver.waitFor(new Callable<Boolean>()
		{
			public Boolean call()
			{
				return MgtUtil.getInstance().getTerminal("2") == null;
			}
		});
	}

	/** The stand-in's unknown host key is asked about; answering No refuses the connection, as the terminal tells. */
	@Test(timeout = 60000)
	public void refusedHostKeyIsReported() throws Exception
	{
		open("1");
		BehindLicence.answerHostKey(false);
		assertEquals("Failed to login PT.\r\nPlease try to restart the terminal.", closeMessage());
		AppDriver.waitFor(new Callable<Boolean>()
		{
			public Boolean call()
			{
				return MgtUtil.getInstance().getTerminal("1") == null;
			}
		});
	}

	/** A cursor position below the screen puts the cursor on the last row, where text then goes. */
	@Test
	public void cursorPositionBelowTheScreenGoesToTheLastRow()
	{
		Screen s = new Screen(new Dimension(80, 24), new Dimension(80, 24));
		new EmulatorVT100(s).displayString("\033[99;1Hend");
		assertEquals("end", s.getRowString(23).trim());
	}

	/** Deleting a line moves the rows below it up and leaves a blank last row of its own. */
	@Test
	public void deletedLineLeavesABlankLastRow()
	{
		Screen s = new Screen(new Dimension(80, 24), new Dimension(80, 24));
		new EmulatorVT100(s).displayString("\033[24;1Hlast\033[1;1H\033[M\033[24;1Hnew");
		assertEquals("last", s.getRowString(22).trim());
		assertEquals("new", s.getRowString(23).trim());
	}

	/** Opens the unit's terminal from its menu in the Management Tree. */
	private static void open(String index) throws Exception
	{
		AppDriver.runOnObject(MOID.createMOID("MOID[no.dravivio.im.vines.au.AU," + index + ",10.0.0.1]"), "Open Terminal");
	}

	private static String screen(TerminalImpl t)
	{
		StringBuilder sb = new StringBuilder();
		String[] rows = t.getScreen().getRows(0, t.getScreen().getDimensions().height - 1);
		for (int i = 0; rows != null && i < rows.length; i++)
			sb.append(rows[i]).append('\n');
		return sb.toString();
	}

	private static void waitFor(TerminalImpl t, String text) throws InterruptedException
	{
		long end = System.currentTimeMillis() + TIMEOUT;
		while (!screen(t).contains(text))
		{
			if (System.currentTimeMillis() > end)
				fail("No \"" + text + "\" on the screen:\n" + screen(t));
			Thread.sleep(100);
		}
	}

	private static void type(final TerminalImpl t, final String keys) throws Exception
	{
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				for (char c : keys.toCharArray())
					t.keyTyped(new KeyEvent(t.getScreen(), KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c));
			}
		});
	}

	/** Waits for the terminal's message dialog, returns its text and presses OK. */
	private static String closeMessage() throws Exception
	{
		JOptionPane pane = BehindLicence.waitForMessage();
		String text = String.valueOf(pane.getMessage());
		BehindLicence.closeMessage(pane);
		return text.trim();
	}
}
