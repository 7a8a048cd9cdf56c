/*
 * Logs on, sends SysMgtNotification objects through MgtStore, and checks the MessageDialog windows
 * the client opens for them. dialog polls the showing windows for a MessageDialog with a given
 * title. text reads its MessageText area. waitForText polls until that text matches exactly. click
 * presses a named button on the event thread. The first test follows a shutdown notice to its
 * final text and closes it. The second checks the session, dropped and connection messages, and
 * that a repeated dropped notice leaves only one dialog showing.
 */
package no.dravivio.client.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import no.dravivio.client.gui.MessageDialog;
import no.dravivio.client.startup.BehindLicence;
import no.dravivio.mgt.notification.SysMgtNotification;
import no.dravivio.standin.mgt.MgtStore;

import org.junit.Test;

/**
 * Server messages: system-management notifications sent by the management server stand-in are
 * shown to the user behind the licence check.
 */
public class SysMgtUtilTest
{
	/**
	 * Polling deadline in milliseconds for dialogs and texts.
	 */
	private static final long TIMEOUT = 20000;

	/** A shutdown notice opens "Server Shutdown" and counts down to the shut-down text; Ignore closes it. */
	@Test(timeout = 120000)
	public void shutdownNoticeCountsDown() throws Exception
	{
		BehindLicence.logOn();
		MgtStore.getInstance().sendNotification(new SysMgtNotification(1, 3, "Server maintenance"));
		MessageDialog d = dialog("Server Shutdown");
		waitForText(d, "Server maintenance.\nPress Logout to save your settings and log out.\n > Server stops in 2 seconds!");
		waitForText(d, "Server maintenance.\n\n > Server has now shut down!");
		click(d, "Ignore");
		assertFalse(d.isShowing());
	}

	/** Session terminated, notifications dropped (once) and connection lost each show their message. */
	@Test(timeout = 120000)
	public void sessionAndConnectionMessages() throws Exception
	{
		BehindLicence.logOn();
		MgtStore.getInstance().sendNotification(new SysMgtNotification(2, 0, null));
		// Two dropped notices are sent in a row. Only the first one's text is expected, and only
		// one dialog with this title may be showing.
		MgtStore.getInstance().sendNotification(new SysMgtNotification(3, 0, "12 notifications dropped"));
		MgtStore.getInstance().sendNotification(new SysMgtNotification(3, 0, "5 notifications dropped"));
		MgtStore.getInstance().sendNotification(new SysMgtNotification(4, 0, null));
		assertEquals("Your session has been terminated!", text(dialog("Session terminated")));
		assertEquals("Server connection has been lost!\nPress OK to shut down client.", text(dialog("Connection Lost")));
		MessageDialog dropped = dialog("Notifications dropped");
		// startsWith leaves the rest of the text open. The count below then requires exactly one
		// showing dialog with this title.
		assertTrue(text(dropped).startsWith("12 notifications dropped.\nUser interface might be showing wrong state."));
		int count = 0;
		for (Window w : Window.getWindows())
			if (w.isShowing() && w instanceof MessageDialog && "Notifications dropped".equals(((MessageDialog) w).getTitle()))
				count++;
		assertEquals(1, count);
	}

	/**
	 * Returns the first showing MessageDialog whose title is exactly equal, polling every 100 ms.
	 * If several match, the order of Window.getWindows decides which one is returned.
	 */
	private static MessageDialog dialog(String title) throws InterruptedException
	{
		long end = System.currentTimeMillis() + TIMEOUT;
		while (System.currentTimeMillis() < end)
		{
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof MessageDialog && title.equals(((MessageDialog) w).getTitle()))
					return (MessageDialog) w;
			Thread.sleep(100);
		}
		throw new AssertionError("No dialog " + title);
	}

	private static String text(MessageDialog d)
	{
		return BehindLicence.find(d, JTextArea.class, "MessageText").getText();
	}

	/**
	 * The text is read again every 50 ms and compared exactly, so countdown texts in between are
	 * passed over until the expected one appears. On timeout the failure message shows the last
	 * text read.
	 */
	private static void waitForText(MessageDialog d, String text) throws InterruptedException
	{
		long end = System.currentTimeMillis() + TIMEOUT;
		while (!text.equals(text(d)))
		{
			if (System.currentTimeMillis() > end)
				throw new AssertionError("Expected <" + text + "> but was <" + text(d) + ">");
			Thread.sleep(50);
		}
	}

	private static void click(final MessageDialog d, final String button) throws Exception
	{
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				BehindLicence.find(d, AbstractButton.class, button).doClick();
			}
		});
	}
}
