package no.dravivio.mgt.rule.event;

import java.beans.PropertyChangeEvent;

/**
 * Sent by a business rule when an attribute is shown or hidden (new value = Boolean visible). The source is the context
 * (a MOID or a String), the property name the attribute name.
 */
public class AttributeVisibilityChangeEvent extends PropertyChangeEvent
{
	private static final long serialVersionUID = 1L;

	/**
	 * @param context the context (a MOID or a String)
	 * @param attribute the attribute name
	 * @param oldValue the old value, or null
	 * @param newValue the new value
	 */
	public AttributeVisibilityChangeEvent(Object context, String attribute, Object oldValue, Object newValue)
	{
		super(context, attribute, oldValue, newValue);
	}
}
