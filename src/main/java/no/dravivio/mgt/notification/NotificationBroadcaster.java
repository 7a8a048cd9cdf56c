package no.dravivio.mgt.notification;

/**
 * Something listeners can subscribe to for notifications.
 */
public interface NotificationBroadcaster
{
	/**
	 * Subscribes a listener.
	 * @param listener listener
	 * @param filter filter, or null for all notifications
	 * @param handback passed back with each notification
	 */
	void addNotificationListener(NotificationListener listener, NotificationFilter filter, Object handback);

	/**
	 * Unsubscribes a listener (every subscription of it).
	 * @param listener listener
	 */
	void removeNotificationListener(NotificationListener listener);
}
