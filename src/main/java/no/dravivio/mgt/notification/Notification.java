package no.dravivio.mgt.notification;

import java.util.HashMap;

/**
 * A notification from the management layer. Besides its fixed fields (type, source, sequence
 * number, state change mode) it holds named values, so it can be shown as a table row.
 */
public class Notification extends HashMap<String, Object>
{
	private static final long serialVersionUID = 1L;

	/** State change mode: a new entry. */
	public static final int SCM_ADD = 0;
	/** State change mode: updates the entry it replaces. */
	public static final int SCM_UPDATE = 1;
	/** State change mode: removes the entry it replaces. */
	public static final int SCM_REMOVE = 2;

	private final int typeId;
	private final Object source;
	private final long sequenceNumber;
	private int scm = SCM_ADD;
	private Object notificationInstanceId;

	/**
	 * @param typeId notification type
	 * @param source the source (usually a MOID)
	 * @param sequenceNumber sequence number
	 */
	public Notification(int typeId, Object source, long sequenceNumber)
	{
		this.typeId = typeId;
		this.source = source;
		this.sequenceNumber = sequenceNumber;
		put("Id", String.valueOf(sequenceNumber));
	}

	/** @return the notification type */
	public int getTypeId()
	{
		return typeId;
	}

	/** @return the source (usually a MOID) */
	public Object getSource()
	{
		return source;
	}

	/** @return the sequence number */
	public long getSequenceNumber()
	{
		return sequenceNumber;
	}

	/** @return the state change mode (SCM_ADD, SCM_UPDATE or SCM_REMOVE) */
	public int getSCM()
	{
		return scm;
	}

	/** @param scm the state change mode */
	public void setSCM(int scm)
	{
		this.scm = scm;
	}

	/** @return the id shared by all notifications about one instance (e.g. one alarm), or null */
	public Object getNotificationInstanceId()
	{
		return notificationInstanceId;
	}

	/** @param id the id shared by all notifications about one instance */
	public void setNotificationInstanceId(Object id)
	{
		notificationInstanceId = id;
	}

	@Override
	public boolean equals(Object o)
	{
		return this == o;
	}

	@Override
	public int hashCode()
	{
		return System.identityHashCode(this);
	}

	@Override
	public String toString()
	{
		return getClass().getSimpleName() + "[type=" + typeId + ",source=" + source + ",seq=" + sequenceNumber
			+ "," + super.toString() + "]";
	}
}
