package no.dravivio.mgt.notification;

import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MOID;

/**
 * Attribute value change notification: the source MOID and its changed attributes.
 */
public class AVCNotification extends Notification
{
	private static final long serialVersionUID = 1L;

	/** Notification type of attribute value changes. */
	public static final int TYPE = 5;

	private final AttributeList attributeList;

	/**
	 * @param moid the object whose attributes changed
	 * @param attributeList the changed attributes
	 * @param sequenceNumber sequence number
	 */
	public AVCNotification(MOID moid, AttributeList attributeList, long sequenceNumber)
	{
		super(TYPE, moid, sequenceNumber);
		this.attributeList = attributeList;
	}

	/** @return the changed attributes */
	public AttributeList getAttributeList()
	{
		return attributeList;
	}
}
