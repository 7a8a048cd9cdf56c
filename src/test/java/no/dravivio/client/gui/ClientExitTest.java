package no.dravivio.client.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.security.Permission;

import javax.swing.SwingUtilities;

import org.junit.Test;

import no.dravivio.client.startup.BehindLicence;

/**
 * Job 7 of the desktop: closing the Desktop runs Client.exit, which cleans up every manager and
 * ends the program with status 0 (the exit itself is caught here so that the test JVM lives on).
 */
public class ClientExitTest
{
	@Test(timeout = 120000)
	@SuppressWarnings("removal")
	public void closingDesktopCleansUpAndExits() throws Exception
	{
		final Desktop desktop = BehindLicence.desktop();
		final int[] status = { -1 };
		System.setSecurityManager(new SecurityManager()
		{
			public void checkPermission(Permission p)
			{
			}

			public void checkExit(int s)
			{
				status[0] = s;
				throw new SecurityException("exit " + s);
			}
		});
		try
		{
			SwingUtilities.invokeAndWait(new Runnable()
			{
				public void run()
				{
					Window w = (Window) desktop.getFrame().getComponent();
					try
					{
						w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
					}
					catch (SecurityException e)
					{
						// the exit, stopped
					}
				}
			});
		}
		finally
		{
			System.setSecurityManager(null);
		}
		assertEquals(0, status[0]);
		assertTrue(desktop.isDisposed());
		assertNull(Desktop.getInstance());
		assertNull(ApplicationManager.getInstance());
		assertNull(MessageService.getInstance());
	}
}
