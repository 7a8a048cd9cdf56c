package no.dravivio.mgt.notification;

import java.util.ArrayList;
import java.util.List;

import no.dravivio.common.Logger;
import no.dravivio.common.as.DefaultBaseService;

/**
 * Client-side notification dispatcher: notifications handed to it (from the server or from the
 * client itself) go to every subscribed listener whose filter they pass. It runs as the service
 * "NotificationHandler" of the services file.
 */
public class NotificationHandler extends DefaultBaseService implements NotificationBroadcaster, NotificationListener
{
	private static final Logger log = Logger.getLogger(NotificationHandler.class);

	/** One subscription. */
	private static class Entry
	{
		final NotificationListener listener;
		final NotificationFilter filter;
		final Object handback;

		Entry(NotificationListener listener, NotificationFilter filter, Object handback)
		{
			this.listener = listener;
			this.filter = filter;
			this.handback = handback;
		}
	}

	private final List<Entry> entries = new ArrayList<Entry>();

	/** {@inheritDoc} */
	public synchronized void addNotificationListener(NotificationListener listener, NotificationFilter filter,
		Object handback)
	{
		entries.add(new Entry(listener, filter, handback));
	}

	/** {@inheritDoc} */
	public synchronized void removeNotificationListener(NotificationListener listener)
	{
		for (int i = entries.size() - 1; i >= 0; i--)
		{
			if (entries.get(i).listener == listener)
			{
				entries.remove(i);
			}
		}
	}

	/**
	 * Delivers the notification to each listener whose filter it passes.
	 * @param notification notification
	 * @param handback ignored
	 */
	public void handleNotification(Notification notification, Object handback)
	{
		List<Entry> copy;
		synchronized (this)
		{
			copy = new ArrayList<Entry>(entries);
		}
		for (Entry e : copy)
		{
			if (e.filter == null || e.filter.match(notification))
			{
				try
				{
					e.listener.handleNotification(notification, e.handback);
				}
				catch (RuntimeException ex)
				{
					log.error("Notification listener failed", ex);
				}
			}
		}
	}

	/**
	 * Delivers each notification in order.
	 * @param notifications notifications
	 * @param handback ignored
	 */
	public void handleNotifications(List<Notification> notifications, Object handback)
	{
		for (Notification n : notifications)
		{
			handleNotification(n, handback);
		}
	}
}
