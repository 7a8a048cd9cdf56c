package no.dravivio.mgt.notification;

import no.dravivio.mgt.MOID;

/**
 * Tells listeners that an operation was invoked on an object.
 */
public class InvokeNotification extends Notification
{
	private static final long serialVersionUID = 1L;

	/** Notification type of invoke notifications. */
	public static final int TYPE = 21;

	private final int invokeType;

	/**
	 * @param moid the object the operation was invoked on
	 * @param invokeType kind of invoke (0 = plain)
	 * @param sequenceNumber sequence number
	 */
	public InvokeNotification(MOID moid, int invokeType, long sequenceNumber)
	{
		super(TYPE, moid, sequenceNumber);
		this.invokeType = invokeType;
	}
}
