/*
 * Listens for system management notifications and shows dialogs for server shutdown, session
 * termination, dropped notifications and lost connection. create() builds the single instance,
 * whose constructor subscribes it with a type 24 filter to the MgtUtil notification handler and,
 * if found, to the "ConnectorFactory" broadcaster. handleNotification dispatches on the management
 * notification type. A Swing timer counts the shutdown dialog down once per second, sharing
 * shutDownTime, whatIsShuttingDown and shutdownText with displayShutdownDialog. cleanUp
 * unsubscribes from both sources, cleans up held terminals and clears the instance.
 */
package no.dravivio.client.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentMap;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

import no.dravivio.client.gui.Desktop;
import no.dravivio.client.gui.MessageDialog;
import no.dravivio.common.ICallback;
import no.dravivio.common.ICleanUp;
import no.dravivio.common.Logger;
import no.dravivio.common.as.ServiceLocator;
import no.dravivio.mgt.notification.Notification;
import no.dravivio.mgt.notification.NotificationBroadcaster;
import no.dravivio.mgt.notification.NotificationHandler;
import no.dravivio.mgt.notification.NotificationListener;
import no.dravivio.mgt.notification.SysMgtNotification;
import no.dravivio.mgt.notification.filter.TypeFilter;

/**
 * This class receives SysMgt notifications and displays server messages
 * received such as shutdown notice, terminated session, dropped notifications
 * and connection lost. On clean up it unsubscribes the notifications and
 * cleans up all terminal connections/sessions.
 */

public class SysMgtUtil implements NotificationListener, ICleanUp
{
	private Logger log = Logger.getLogger(SysMgtUtil.class);

	/** The singleton instance */
	private static SysMgtUtil instance;

	private MessageDialog shutdownDialog;

	private MessageDialog sessionNotifDroppedDialog;

	private MessageDialog connectionLostDialog;

	private String whatIsShuttingDown;

	private String shutdownText;

	/**
	 * Constructor. Sets up the SysMgt notification listening.
	 */
	private SysMgtUtil()
	{
		// create() discards the result of new, so this assignment is what keeps the instance
		// reachable through getInstance().
		instance = this;
		// Get the notification handler and subscribe to system management
		// notification
		NotificationHandler handler = MgtUtil.getInstance().getNotificationHandler();
		if (handler != null)
		{
			log.debug("Subscribing to System Management notifications.");
			// 24 is the system management notification type
			TypeFilter scope = new TypeFilter(24);

			handler.addNotificationListener(this, scope, null);
		}
		else
		{
			log.error("Failed subscription to System Management notifications.");
		}

		// This is a second subscription source. If both sources deliver the same notification, the
		// null-checked dialogs still open once, but sessionShutdown opens a dialog per delivery.
		NotificationBroadcaster nb = (NotificationBroadcaster) ServiceLocator.getInstance().lookup("ConnectorFactory", false);
		if (nb != null)
		{
			// scope
			TypeFilter scope = new TypeFilter(24);
			nb.addNotificationListener(this, scope, null);
		}

	}

	/**
	 * Create the singleton instance of the SysMgtUtil.
	 */
	public static void create()
	{
		// Repeated calls do nothing while an instance exists. After cleanUp sets instance to null,
		// the next call subscribes a fresh instance.
		if (instance == null)
		{
			new SysMgtUtil();
		}
	}

	/**
	 * Get the instance of the singleton SysMgtUtil.
	 * 
	 * @return SysMgtUtil.
	 */
	public static SysMgtUtil getInstance()
	{
		return instance;
	}

	public void handleNotification(Notification notification, Object handback)
	{
		log.debug("SysMgt notification: " + notification);
		// The cast relies on the type 24 subscription delivering SysMgtNotification objects; any
		// other class throws ClassCastException.
		SysMgtNotification sysMgt = (SysMgtNotification) notification;
		int id = sysMgt.getMgtNotifType();
		// Management types other than 1 to 4 fall through and are ignored.
		switch (id)
		{
			case 1: // shutdown
				shutDown(sysMgt);
				break;
			case 2: // session shutdown
				sessionShutdown(sysMgt);
				break;
			case 3: // session notifications dropped
				sessionNotifDropped(sysMgt);
				break;
			case 4: // connection lost
				connectionLost(sysMgt);
				break;
		}

	}

	private int shutDownTime = 0;

	/**
	 * The timer ticks every 1000 ms. Each tick decrements the shared counter on the event thread
	 * and rewrites the dialog text.
	 */
	private Timer shutdownTimer = new Timer(1000, new ActionListener()
	{
		public void actionPerformed(ActionEvent e)
		{
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					// With a notice of 3 seconds the dialog opens showing 3. The next ticks show 2
					// and then 1. The third tick reaches 0, shows the "has now shut down" text and
					// stops the timer.
					shutDownTime--;
					if (shutDownTime > 0)
					{
						String msg = shutdownText;
						msg += ".\nPress Logout to save your settings and log out.";
						msg += "\n > " + whatIsShuttingDown + " stops in " + shutDownTime + " seconds!";
						shutdownDialog.setText(msg);
					}
					else
					{
						String msg = shutdownText;
						msg += ".\n\n > " + whatIsShuttingDown + " has now shut down!";
						shutdownDialog.setText(msg);
						shutdownTimer.stop();
					}
					shutdownDialog.repaint();
				}
			});
		}
	});

	private void shutDown(SysMgtNotification notif)
	{
		// shutdownDialog is never reset in this class, so only the first shutdown notice per
		// instance opens a dialog; later ones are ignored.
		if (shutdownDialog == null)
		{
			displayShutdownDialog(notif, "Server");

		}
	}

	private void displayShutdownDialog(SysMgtNotification notif, String whatIsShuttingDown)
	{
		this.whatIsShuttingDown = whatIsShuttingDown;
		// The notification number is used as the seconds left, and the timer counts it down.
		shutDownTime = notif.getNumber();
		shutdownText = notif.toString();
		String msg = shutdownText;

		msg += ".\nPress Logout to save your settings and log out.";
		msg += "\n > " + whatIsShuttingDown + " stops in " + shutDownTime + " seconds!";
		// The callback receives the label of the pressed button, either "Logout" or "Ignore".
		shutdownDialog = new MessageDialog("Server Shutdown", 2, msg, shutdownCallback, new String[]
		{ "Logout", "Ignore" }, Desktop.getInstance());
		shutdownDialog.setVisible(true);
		shutdownTimer.setRepeats(true);
		shutdownTimer.start();
	}

	private ICallback shutdownCallback = new ICallback()
	{
		public void call(Object data)
		{
			if ("Logout".equals(data))
			{
				Desktop.getInstance().shutdown();
			}
			// Either button stops the countdown, leaving the dialog text as it was. Only Logout
			// shuts the desktop down.
			shutdownTimer.stop();
		}
	};

	private void sessionShutdown(SysMgtNotification notif)
	{
		String msg = "Your session has been terminated!";
		MessageDialog sessionShutdownDialog = new MessageDialog("Session terminated", 2, msg, null,
				MessageDialog.OK_OPTION, Desktop.getInstance());
		sessionShutdownDialog.setVisible(true);
	}

	private void sessionNotifDropped(SysMgtNotification notif)
	{
		// As with shutdown, the first dropped-notifications notice opens the dialog and later ones
		// are ignored.
		if (sessionNotifDroppedDialog == null)
		{
			String msg = notif.toString();
			msg += ".\nUser interface might be showing wrong state.\nRefresh applications to show correct state.";
			sessionNotifDroppedDialog = new MessageDialog("Notifications dropped", 2, msg, null,
					MessageDialog.OK_OPTION, Desktop.getInstance());
			sessionNotifDroppedDialog.setVisible(true);
		}
	}

	private void connectionLost(SysMgtNotification notif)
	{
		if (connectionLostDialog == null)
		{
			ICallback cb = new ICallback()
			{
				public void call(Object data)
				{
					// The desktop shutdown is queued on the event thread rather than run inside
					// the dialog callback.
					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							Desktop.getInstance().shutdown();
						}
					});
				}
			};
			String msg = "Server connection has been lost!\nPress OK to shut down client.";
			connectionLostDialog = new MessageDialog("Connection Lost", 2, msg, cb, MessageDialog.OK_OPTION, Desktop
					.getInstance());
			connectionLostDialog.setVisible(true);
		}
	}

	/**
	 * Batched delivery. Each notification goes through handleNotification in list order with the
	 * same handback.
	 */
	public void handleNotifications(List notifications, Object handback)
	{
		Iterator i = notifications.iterator();
		while (i.hasNext())
		{
			Notification n = (Notification) i.next();
			handleNotification(n, handback);
		}
	}

	/**
	 * Clean up the object.
	 */
	public void cleanUp()
	{
		// Get the notification handler and unsubscribe system management
		// notification
		NotificationHandler handler = MgtUtil.getInstance().getNotificationHandler();
		if (handler != null)
		{
			handler.removeNotificationListener(this);
		}
		NotificationBroadcaster nb = (NotificationBroadcaster) ServiceLocator.getInstance().lookup("ConnectorFactory", false);
		if (nb != null)
		{
			nb.removeNotificationListener(this);
		}
		// Get and clean up the terminal connection/sessions
		ConcurrentMap map = MgtUtil.getInstance().getTerminalHolder();
		// Terminal cleanup runs only when the holder map exists and holds entries.
		if (map != null && !map.isEmpty())
		{
			MgtUtil.getInstance().cleanUpAllTerminal();
		}
		// Clearing the singleton lets a later create() subscribe again.
		instance = null;
	}

}
