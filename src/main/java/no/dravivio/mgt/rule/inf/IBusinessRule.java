package no.dravivio.mgt.rule.inf;

import java.beans.PropertyChangeListener;

import no.dravivio.mgt.AttributeList;

/**
 * A rule that derives attribute values or states from other attributes. Its results are sent to
 * its listeners as events of no.dravivio.mgt.rule.event.
 */
public interface IBusinessRule
{
	/**
	 * @param name attribute name
	 * @return true if the attribute is a source of this rule
	 */
	boolean isValidAttribute(String name);

	/**
	 * @param list attributes
	 * @return true if every source attribute is in the list
	 */
	boolean isMandatoryAttributesAvailable(AttributeList list);

	/**
	 * Evaluates the rule and sends its results to the listeners.
	 * @param context the context (the source of the events)
	 * @param list the attributes
	 * @param provider gives other values of the context, or null
	 * @param handback passed on, may be null
	 */
	void evaluate(Object context, AttributeList list, IContextProvider provider, Object handback);

	/** @return name of the attribute the rule sets */
	String getDestinationAttributeName();

	/** Adds a listener for the rule's results. */
	void addPropertyChangeListener(PropertyChangeListener listener);

	/** Removes a listener. */
	void removePropertyChangeListener(PropertyChangeListener listener);
}
