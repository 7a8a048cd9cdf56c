package no.dravivio.mgt.notification;

/**
 * Audit log record: who did what; the changed attributes are kept as text.
 */
public class AuditRecordNotification extends Notification
{
	private static final long serialVersionUID = 1L;

	/** Notification type of audit records. */
	public static final int TYPE = 20;

	private final String attributes;

	/**
	 * @param source the object acted on (usually a MOID)
	 * @param sequenceNumber sequence number
	 * @param attributes the changed attributes as text
	 */
	public AuditRecordNotification(Object source, long sequenceNumber, String attributes)
	{
		super(TYPE, source, sequenceNumber);
		this.attributes = attributes;
	}

	/** @return the changed attributes as text */
	public String getAttributes()
	{
		return attributes;
	}
}
