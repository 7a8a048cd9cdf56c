package no.dravivio.client.appl.au.cmd;

import static org.junit.Assert.*;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.BeforeClass;
import org.junit.Test;

import no.dravivio.client.appl.AppDriver;
import no.dravivio.client.gui.ApplicationManager;
import no.dravivio.client.startup.BehindLicence;
import no.dravivio.common.Env;
import no.dravivio.mgt.MOID;

/**
 * "Au.ConnectPT" from behind the licence check, run from the unit's menu in the Management Tree:
 * "Connect PT6010" opens the unit's web page in a browser process, "Connect PT2010" hands the
 * site's terminal program (setting PT2010) with the unit's logon to System.Execute's "vt100" entry;
 * an unset address or a missing terminal program is refused with a warning.
 */
public class ConnectPTTest
{
	private static final String UNIT = "MOID[no.dravivio.im.vines.au.AU,%s,10.0.0.1]";
	private static final long TIMEOUT = 20000;
	private static final List<String> log = Collections.synchronizedList(new ArrayList<String>());

	/** Logs on behind the licence check. */
	@BeforeClass
	public static void setUp() throws Exception
	{
		BehindLicence.logOn();
	}

	/**
	 * PT6010: a browser process for http://&lt;AuIpAddress&gt;:80. The program runs in a child JVM
	 * whose PATH finds a recording "epiphany" first.
	 */
	@Test(timeout = 120000)
	public void pt6010OpensTheBrowser() throws Exception
	{
		File dir = Files.createTempDirectory("browser").toFile();
		File browser = new File(dir, "epiphany");
		Files.write(browser.toPath(), "#!/bin/sh\necho \"$1\" > \"$(dirname \"$0\")/opened\"\n".getBytes());
		browser.setExecutable(true);
		ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), Pt6010.class.getName());
		pb.environment().put("PATH", dir + ":" + System.getenv("PATH"));
		pb.inheritIO();
		Process program = pb.start();
		assertTrue(program.waitFor(100, TimeUnit.SECONDS));
		assertEquals(0, program.exitValue());
		assertEquals("http://127.0.0.1:80", new String(Files.readAllBytes(new File(dir, "opened").toPath())).trim());
	}

	/** The child program of {@link #pt6010OpensTheBrowser()}. */
	public static class Pt6010
	{
		/** Logs on, connects to unit 1 as a PT6010, waits for the browser and exits 0 on success. */
		public static void main(String[] args) throws Exception
		{
			BehindLicence.logOn();
			connect("PT6010", "", "1");
			Thread.sleep(2000);
			System.exit(0);
		}
	}

	/** PT2010: System.Execute(id:vt100) builds its command from the vt100 entry and the unit's logon; a quote in the program's path stays in it. */
	@Test(timeout = 60000)
	public void pt2010RunsTheVt100Entry() throws Exception
	{
		File program = File.createTempFile("pt'2010", ".sh");
		program.deleteOnExit();
		AppenderSkeleton appender = new AppenderSkeleton()
		{
			protected void append(LoggingEvent e)
			{
				log.add(String.valueOf(e.getMessage()));
			}

			public void close()
			{
			}

			public boolean requiresLayout()
			{
				return false;
			}
		};
		org.apache.log4j.Logger.getRootLogger().addAppender(appender);
		Thread dismiss = dismissDialogs();
		try
		{
			connect("PT2010", program.getPath(), "1");
			AppDriver.waitFor(new Callable<Boolean>()
			{
				public Boolean call()
				{
					return String.valueOf(log).contains("4--");
				}
			});
		}
		finally
		{
			org.apache.log4j.Logger.getRootLogger().removeAppender(appender);
			dismiss.interrupt();
		}
		String cmd = String.valueOf(log);
		assertTrue(cmd, cmd.contains("0--cmd--cmd") && cmd.contains("3--" + program.getPath() + "--"));
		assertTrue(cmd, cmd.contains("4---ip 127.0.0.1 -user admin -password admin -loginfeedback yes--"));
	}

	/** An unset address (0.0.0.0) and a missing terminal program are refused with their warning. */
	@Test(timeout = 60000)
	public void illegalAddressAndMissingProgramAreRefused() throws Exception
	{
		connect("PT6010", "", "3");
		assertEquals("0.0.0.0 is an illegal IP address", closeMessage(JOptionPane.WARNING_MESSAGE));
		closeMessage(JOptionPane.ERROR_MESSAGE);

		connect("PT2010", "/no/such/pt2010", "1");
		assertEquals("The file does not exist:\r\n/no/such/pt2010", closeMessage(JOptionPane.WARNING_MESSAGE));
		closeMessage(JOptionPane.ERROR_MESSAGE);
	}

	/** Sets the site's PT2010 program and clicks the unit's "Connect &lt;type&gt;" in the Management Tree. */
	private static void connect(String type, String path, String unit) throws Exception
	{
		((Env) ApplicationManager.getInstance().getContext().getContextProvider("settings")).set("PT2010", path);
		AppDriver.runOnObject(MOID.createMOID(String.format(UNIT, unit)), "Connect " + type);
	}

	/** Presses OK on Execute's dialogs (its Linux branch may refuse the Windows entry). */
	private static Thread dismissDialogs()
	{
		Thread t = new Thread()
		{
			public void run()
			{
				try
				{
					while (!isInterrupted())
					{
						JOptionPane pane = pane();
						if (pane != null)
							press(pane);
						Thread.sleep(100);
					}
				}
				catch (Exception e)
				{
					// stopped
				}
			}
		};
		t.setDaemon(true);
		t.start();
		return t;
	}

	/** Waits for a message of the type, presses its button and returns its text. */
	private static String closeMessage(int type) throws Exception
	{
		long end = System.currentTimeMillis() + TIMEOUT;
		while (System.currentTimeMillis() < end)
		{
			JOptionPane pane = pane();
			if (pane != null && pane.getMessageType() == type)
			{
				String text = String.valueOf(pane.getMessage());
				press(pane);
				return text;
			}
			Thread.sleep(100);
		}
		fail("No message of type " + type);
		return null;
	}

	private static JOptionPane pane()
	{
		for (Window w : Window.getWindows())
		{
			if (w instanceof JDialog && w.isShowing())
			{
				JOptionPane p = BehindLicence.find((JDialog) w, JOptionPane.class, null);
				if (p != null)
					return p;
			}
		}
		return null;
	}

	private static void press(JOptionPane pane) throws Exception
	{
		final JButton ok = BehindLicence.find(pane, JButton.class, null);
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				ok.doClick();
			}
		});
	}
}
