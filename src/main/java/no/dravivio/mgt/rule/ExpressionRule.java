/*
 * Reads the definition's expression once, when the rule is built, into an AVLFExpression. Each
 * evaluate then maps the list's attributes by name, tests that condition, and, if it holds or
 * there is none, fires one event per action, in list order, to the listeners kept in the shared
 * PropertyChangeSupport.
 */
package no.dravivio.mgt.rule;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;
import java.util.Map;

import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.query.avlf.AVLFExpression;
import no.dravivio.mgt.query.avlf.AVLFOperator;
import no.dravivio.mgt.rule.event.AccessibilityStateChangeEvent;
import no.dravivio.mgt.rule.event.AttributeEditedStateChangeEvent;
import no.dravivio.mgt.rule.event.AttributeStateChangeEvent;
import no.dravivio.mgt.rule.event.AttributeValueChangeEvent;
import no.dravivio.mgt.rule.event.AttributeVisibilityChangeEvent;
import no.dravivio.mgt.rule.inf.IBusinessRule;
import no.dravivio.mgt.rule.inf.IContextProvider;

/**
 * Business rule given by an expression and actions: when the expression holds for the source
 * attributes, each action is sent to the listeners as its event. The expression is comparisons
 * "name op value" (op one of == != &lt;= &gt;= &lt; &gt;) joined by " AND " or " OR " (not mixed);
 * no expression always holds.
 */
public class ExpressionRule implements IBusinessRule
{
	/**
	 * Two-character operators come before "<" and ">", so "a <= 3" is read as LE with value 3, not
	 * as LT with value "= 3"; CODES must keep the same order, since OPS[i] maps to CODES[i].
	 */
	private static final String[] OPS = { "==", "!=", "<=", ">=", "<", ">" };
	private static final int[] CODES = { AVLFOperator.EQ, AVLFOperator.NE, AVLFOperator.LE, AVLFOperator.GE,
		AVLFOperator.LT, AVLFOperator.GT };

	private final BusinessRuleDefinition definition;
	private final AVLFExpression condition;
	private final PropertyChangeSupport support = new PropertyChangeSupport(this);

	/**
	 * @param definition the rule definition
	 * @throws IllegalArgumentException if the expression cannot be read
	 */
	public ExpressionRule(BusinessRuleDefinition definition)
	{
		this.definition = definition;
		condition = definition.getExpr() == null ? null : parse(definition.getExpr().toString());
	}

	private static AVLFExpression parse(String text)
	{
		// Any " OR " makes the whole text an OR of its parts; otherwise it is split on " AND ". A
		// text with neither becomes a single comparison.
		boolean or = text.contains(" OR ");
		AVLFExpression exp = new AVLFExpression(or ? AVLFExpression.OR : AVLFExpression.AND);
		for (String part : text.split(or ? " OR " : " AND "))
		{
			AVLFOperator op = null;
			for (int i = 0; i < OPS.length && op == null; i++)
			{
				int at = part.indexOf(OPS[i]);
				// An operator at index 0, or one not found (-1), is skipped, so a comparison must
				// have a name before its operator.
				if (at > 0)
				{
					String value = part.substring(at + OPS[i].length()).trim();
					// Quotes are stripped only from values longer than one character: "'up'"
					// becomes "up", while a lone "'" is kept as it is.
					if (value.length() > 1 && value.startsWith("'") && value.endsWith("'"))
					{
						value = value.substring(1, value.length() - 1);
					}
					// For example, "speed >= 10" gives GE, with name "speed" and value Double
					// 10.0.
					op = new AVLFOperator(CODES[i], part.substring(0, at).trim(), toValue(value));
				}
			}
			if (op == null)
			{
				throw new IllegalArgumentException("Unable to read expression " + text);
			}
			exp.add(op);
		}
		return exp;
	}

	private static Object toValue(String text)
	{
		try
		{
			// Numeric text becomes a Double so it can be compared with Number attribute values;
			// any other text, such as "up", stays a String.
			return Double.valueOf(text);
		}
		catch (NumberFormatException e)
		{
			return text;
		}
	}

	/** {@inheritDoc} */
	public boolean isValidAttribute(String name)
	{
		for (String s : definition.getSources())
		{
			if (s.equals(name))
			{
				return true;
			}
		}
		return false;
	}

	/** {@inheritDoc} */
	public boolean isMandatoryAttributesAvailable(AttributeList list)
	{
		for (String s : definition.getSources())
		{
			// A rule with no sources always passes this check.
			if (list.getAttribute(s) == null)
			{
				return false;
			}
		}
		return true;
	}

	/** {@inheritDoc} */
	public void evaluate(Object context, AttributeList list, IContextProvider provider, Object handback)
	{
		Map<String, Object> values = new HashMap<String, Object>();
		for (Attribute a : list)
		{
			Object v = a.getValue();
			// Values are normalised to match toValue: Numbers are kept, other values become their
			// text, and nulls are stored as null entries.
			values.put(a.getName(), v == null ? null : (v instanceof Number ? v : v.toString()));
		}
		if (condition != null && !condition.matches(values))
		{
			return;
		}
		for (ActionDefinition act : definition.getActions())
		{
			// The old value is null, so PropertyChangeSupport fires every event, even when the
			// same value is set again.
			support.firePropertyChange(createEvent(context, act));
		}
	}

	private static PropertyChangeEvent createEvent(Object context, ActionDefinition act)
	{
		String kind = act.getKind();
		String att = act.getAttribute();
		Object v = act.getValue();
		// Any kind not tested below, VALUE included, gives a value change. The boolean kinds are
		// true only for the text "true", in any case. For ACCESS, text that is not an integer
		// throws NumberFormatException.
		if (ActionDefinition.VISIBLE.equals(kind))
		{
			return new AttributeVisibilityChangeEvent(context, att, null, Boolean.valueOf(String.valueOf(v)));
		}
		if (ActionDefinition.ENABLED.equals(kind))
		{
			return new AttributeStateChangeEvent(context, att, null, Boolean.valueOf(String.valueOf(v)));
		}
		if (ActionDefinition.ACCESS.equals(kind))
		{
			return new AccessibilityStateChangeEvent(context, att, null, Integer.valueOf(String.valueOf(v)));
		}
		if (ActionDefinition.EDITED.equals(kind))
		{
			return new AttributeEditedStateChangeEvent(context, att, null, Boolean.valueOf(String.valueOf(v)));
		}
		return new AttributeValueChangeEvent(context, att, null, v);
	}

	/** {@inheritDoc} */
	public String getDestinationAttributeName()
	{
		return definition.getDestination();
	}

	/** {@inheritDoc} */
	public void addPropertyChangeListener(PropertyChangeListener listener)
	{
		support.addPropertyChangeListener(listener);
	}

	/** {@inheritDoc} */
	public void removePropertyChangeListener(PropertyChangeListener listener)
	{
		support.removePropertyChangeListener(listener);
	}
}
