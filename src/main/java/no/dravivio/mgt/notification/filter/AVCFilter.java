package no.dravivio.mgt.notification.filter;

import no.dravivio.mgt.MOID;
import no.dravivio.mgt.notification.AVCNotification;
import no.dravivio.mgt.notification.Notification;
import no.dravivio.mgt.notification.NotificationFilter;

/**
 * Passes the attribute value changes of one object.
 */
public class AVCFilter implements NotificationFilter
{
	private static final long serialVersionUID = 1L;

	private final MOID moid;

	/**
	 * @param moid the object
	 */
	public AVCFilter(MOID moid)
	{
		this.moid = moid;
	}

	/** {@inheritDoc} */
	public boolean match(Notification notification)
	{
		return notification instanceof AVCNotification && moid.equals(notification.getSource());
	}
}
