package no.dravivio.mgt.notification;

import java.io.Serializable;

/**
 * Selects the notifications a listener receives.
 */
public interface NotificationFilter extends Serializable
{
	/**
	 * @param notification a notification
	 * @return true if it passes
	 */
	boolean match(Notification notification);
}
