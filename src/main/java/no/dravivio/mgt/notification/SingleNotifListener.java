package no.dravivio.mgt.notification;

import java.util.List;

/**
 * Listener that handles a batch one notification at a time.
 */
public abstract class SingleNotifListener implements NotificationListener
{
	/** Passes each notification of the batch to handleNotification. */
	public void handleNotifications(List<Notification> notifications, Object handback)
	{
		for (Notification n : notifications)
		{
			handleNotification(n, handback);
		}
	}
}
