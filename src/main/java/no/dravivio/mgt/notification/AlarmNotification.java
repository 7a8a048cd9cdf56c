package no.dravivio.mgt.notification;

/**
 * Alarm notification. Its values (severity, text, ...) are held by name; an update or removal
 * (see getSCM) names the sequence number of the notification it replaces.
 */
public class AlarmNotification extends Notification
{
	private static final long serialVersionUID = 1L;

	/** Notification type of alarms. */
	public static final int TYPE = 1;

	private long previousSequence = -1;

	/**
	 * @param source the alarmed object (usually a MOID)
	 * @param sequenceNumber sequence number
	 */
	public AlarmNotification(Object source, long sequenceNumber)
	{
		super(TYPE, source, sequenceNumber);
	}

	/** @return sequence number of the notification this one replaces, -1 if none */
	public long getPreviousSequence()
	{
		return previousSequence;
	}

	/** @param seq sequence number of the notification this one replaces */
	public void setPreviousSequence(long seq)
	{
		previousSequence = seq;
	}
}
