package no.dravivio.mgt.notification;

import no.dravivio.mgt.MOID;

/**
 * Network element management notification (type 22): an NE was added (6, 10), removed (7, 11)
 * or the connection changed (e.g. 13 reconnect).
 */
public class NeMgtNotification extends Notification
{
	private static final long serialVersionUID = 1L;

	/** Notification type of NE management notifications. */
	public static final int TYPE = 22;

	private final int mgtNotifType;
	private final MOID meMoid;

	/**
	 * @param mgtNotifType what happened (6/10 added, 7/11 removed, ...)
	 * @param meMoid the NE concerned (also the source)
	 */
	public NeMgtNotification(int mgtNotifType, MOID meMoid)
	{
		super(TYPE, meMoid, SequenceNumberGenerator.getInstance().getSequnceNumber());
		this.mgtNotifType = mgtNotifType;
		this.meMoid = meMoid;
	}

	/** @return what happened */
	public int getMgtNotifType()
	{
		return mgtNotifType;
	}

	/** @return the NE concerned */
	public MOID getMeMoid()
	{
		return meMoid;
	}
}
