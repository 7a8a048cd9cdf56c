package no.dravivio.mgt.notification.filter;

import no.dravivio.mgt.notification.Notification;
import no.dravivio.mgt.notification.NotificationFilter;

/**
 * Passes the notifications of one type.
 */
public class TypeFilter implements NotificationFilter
{
	private static final long serialVersionUID = 1L;

	private final int type;

	/**
	 * @param type notification type (e.g. 22 NE management, 24 system management)
	 */
	public TypeFilter(int type)
	{
		this.type = type;
	}

	/** {@inheritDoc} */
	public boolean match(Notification notification)
	{
		return notification != null && notification.getTypeId() == type;
	}
}
