package no.dravivio.mgt.notification;

/**
 * System management notification (type 24): 1 server shutdown (number = seconds left),
 * 2 session terminated, 3 notifications dropped, 4 connection lost.
 */
public class SysMgtNotification extends Notification
{
	private static final long serialVersionUID = 1L;

	/** Notification type of system management notifications. */
	public static final int TYPE = 24;

	private final int mgtNotifType;
	private final int number;
	private final String message;

	/**
	 * @param mgtNotifType what happened
	 * @param number a number that goes with it (e.g. seconds to shutdown)
	 * @param message text shown to the user
	 */
	public SysMgtNotification(int mgtNotifType, int number, String message)
	{
		super(TYPE, null, SequenceNumberGenerator.getInstance().getSequnceNumber());
		this.mgtNotifType = mgtNotifType;
		this.number = number;
		this.message = message;
	}

	/** @return what happened */
	public int getMgtNotifType()
	{
		return mgtNotifType;
	}

	/** @return the number that goes with it */
	public int getNumber()
	{
		return number;
	}

	/** @return the message */
	@Override
	public String toString()
	{
		return message;
	}
}
