package no.dravivio.mgt.rule.event;

import java.beans.PropertyChangeEvent;

/**
 * Sent by a business rule when the accessibility of an attribute changes (new value = Integer: 0 hidden, bit 2 set = enabled). The source is the context
 * (a MOID or a String), the property name the attribute name.
 */
public class AccessibilityStateChangeEvent extends PropertyChangeEvent
{
	private static final long serialVersionUID = 1L;

	/**
	 * @param context the context (a MOID or a String)
	 * @param attribute the attribute name
	 * @param oldValue the old value, or null
	 * @param newValue the new value
	 */
	public AccessibilityStateChangeEvent(Object context, String attribute, Object oldValue, Object newValue)
	{
		super(context, attribute, oldValue, newValue);
	}
}
