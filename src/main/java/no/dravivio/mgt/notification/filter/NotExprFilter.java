package no.dravivio.mgt.notification.filter;

import no.dravivio.mgt.notification.Notification;
import no.dravivio.mgt.notification.NotificationFilter;

/**
 * Passes the notifications that another filter rejects (or all, with no inner filter).
 */
public class NotExprFilter implements NotificationFilter
{
	private static final long serialVersionUID = 1L;

	private final NotificationFilter inner;

	/**
	 * @param inner the filter to negate, or null
	 */
	public NotExprFilter(NotificationFilter inner)
	{
		this.inner = inner;
	}

	/** {@inheritDoc} */
	public boolean match(Notification notification)
	{
		return inner == null || !inner.match(notification);
	}
}
