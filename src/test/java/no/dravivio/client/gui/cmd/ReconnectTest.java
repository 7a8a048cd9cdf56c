/*
 * Executes Mgt.Reconnect() on a logged-on desktop, waits for the desktop instance to clear, and
 * then checks that the old desktop is disposed and that the logon dialog is shown.
 */
package no.dravivio.client.gui.cmd;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Window;

import javax.swing.AbstractButton;

import org.junit.Test;

import no.dravivio.client.gui.Desktop;
import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.client.gui.TMLogonDialog;
import no.dravivio.client.gui.action.CommandManager;
import no.dravivio.client.startup.BehindLicence;

/**
 * Job 6 of the desktop: Mgt.Reconnect() closes the desktop and runs the logon again.
 */
public class ReconnectTest
{
	@Test(timeout = 120000)
	public void reconnectClosesDesktopAndShowsLogon() throws Exception
	{
		Desktop desktop = BehindLicence.desktop();
		assertTrue(CommandManager.getInstance().execute("Mgt.Reconnect()", null).isOK());
		// A single 30-second deadline covers both the desktop closing and the logon dialog
		// appearing.
		long end = System.currentTimeMillis() + 30000;
		// Polled, because the desktop may close after the command has already reported OK.
		while (Desktop.getInstance() != null && System.currentTimeMillis() < end)
			Thread.sleep(100);
		assertNull(Desktop.getInstance());
		assertTrue(desktop.isDisposed());
		assertTrue(logonShown(end));
	}

	/**
	 * Returns true as soon as a showing window has a Logon button inside a TMLogonDialog. It
	 * retries every 100 ms and gives false once the deadline passes.
	 */
	private static boolean logonShown(long end) throws InterruptedException
	{
		while (System.currentTimeMillis() < end)
		{
			for (Window w : Window.getWindows())
			{
				AbstractButton logon = BehindLicence.find(w, AbstractButton.class, "Logon");
				if (w.isShowing() && logon != null && DesktopWindow.getDesktopWindow(logon) instanceof TMLogonDialog)
					return true;
			}
			Thread.sleep(100);
		}
		return false;
	}
}
