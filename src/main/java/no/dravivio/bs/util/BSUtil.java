package no.dravivio.bs.util;

import java.beans.PropertyChangeListener;

import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.rule.BusinessRuleDefinition;
import no.dravivio.mgt.rule.ExpressionRule;
import no.dravivio.mgt.rule.inf.IBusinessRule;
import no.dravivio.mgt.rule.inf.IContextProvider;

/**
 * Utilities of the business services.
 */
public class BSUtil {

	private BSUtil() {
	}

	/**
	 * Makes the business rule of a class from its rule definitions. A definition without a rule class
	 * (or naming ExpressionRule) gives an ExpressionRule, another is an instance of the class named,
	 * made with the definition. Several definitions give one rule that holds them all.
	 * @param definitions the definitions, at least one
	 * @return the rule
	 * @throws IllegalArgumentException if a rule class cannot be made
	 */
	public static IBusinessRule getBusinessRule(BusinessRuleDefinition[] definitions) {
		IBusinessRule[] rules = new IBusinessRule[definitions.length];
		for (int i = 0; i < definitions.length; i++) {
			rules[i] = createRule(definitions[i]);
		}
		return rules.length == 1 ? rules[0] : new CompositeRule(rules);
	}

	private static IBusinessRule createRule(BusinessRuleDefinition definition) {
		String cls = definition.getRuleClassName();
		if (cls == null || cls.equals(ExpressionRule.class.getName())) {
			return new ExpressionRule(definition);
		}
		try {
			return (IBusinessRule) Class.forName(cls).getConstructor(BusinessRuleDefinition.class).newInstance(definition);
		} catch (Exception e) {
			throw new IllegalArgumentException("Unable to create business rule " + cls, e);
		}
	}

	/**
	 * Several rules acting as one: each rule is evaluated when its own source attributes are there.
	 */
	private static class CompositeRule implements IBusinessRule {

		private IBusinessRule[] rules;

		CompositeRule(IBusinessRule[] rules) {
			this.rules = rules;
		}

		public boolean isValidAttribute(String name) {
			for (int i = 0; i < rules.length; i++) {
				if (rules[i].isValidAttribute(name)) {
					return true;
				}
			}
			return false;
		}

		public boolean isMandatoryAttributesAvailable(AttributeList list) {
			for (int i = 0; i < rules.length; i++) {
				if (rules[i].isMandatoryAttributesAvailable(list)) {
					return true;
				}
			}
			return false;
		}

		public void evaluate(Object context, AttributeList list, IContextProvider provider, Object handback) {
			for (int i = 0; i < rules.length; i++) {
				if (rules[i].isMandatoryAttributesAvailable(list)) {
					rules[i].evaluate(context, list, provider, handback);
				}
			}
		}

		public String getDestinationAttributeName() {
			return rules[0].getDestinationAttributeName();
		}

		public void addPropertyChangeListener(PropertyChangeListener listener) {
			for (int i = 0; i < rules.length; i++) {
				rules[i].addPropertyChangeListener(listener);
			}
		}

		public void removePropertyChangeListener(PropertyChangeListener listener) {
			for (int i = 0; i < rules.length; i++) {
				rules[i].removePropertyChangeListener(listener);
			}
		}
	}
}
