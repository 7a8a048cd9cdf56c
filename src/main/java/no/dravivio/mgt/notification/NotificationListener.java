package no.dravivio.mgt.notification;

import java.util.List;

/**
 * Receives notifications, one by one or in batches.
 */
public interface NotificationListener
{
	/**
	 * @param notification the notification
	 * @param handback the object given when the listener was added
	 */
	void handleNotification(Notification notification, Object handback);

	/**
	 * @param notifications the notifications, in order
	 * @param handback the object given when the listener was added
	 */
	void handleNotifications(List<Notification> notifications, Object handback);
}
