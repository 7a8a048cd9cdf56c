package no.dravivio.mgt.rule;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import no.dravivio.common.expr.Expression;

/**
 * Definition of a business rule of an MBean class: the attribute it sets, the attributes it
 * reads, and either a rule class or an expression with actions (an ExpressionRule).
 */
public class BusinessRuleDefinition implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final String destination;
	private final String[] sources;
	private final String ruleClassName;
	private final Expression expr;
	private final List<ActionDefinition> actions;

	/**
	 * @param destination the attribute the rule sets
	 * @param sources the attributes the rule reads
	 * @param ruleClassName class implementing the rule, or null for an ExpressionRule
	 * @param expr the condition of an ExpressionRule, or null (always)
	 * @param actions the actions of an ExpressionRule
	 */
	public BusinessRuleDefinition(String destination, String[] sources, String ruleClassName, Expression expr,
		List<ActionDefinition> actions)
	{
		this.destination = destination;
		this.sources = sources == null ? new String[0] : sources.clone();
		this.ruleClassName = ruleClassName;
		this.expr = expr;
		this.actions = actions == null ? new ArrayList<ActionDefinition>() : new ArrayList<ActionDefinition>(actions);
	}

	/** @return the attribute the rule sets */
	public String getDestination()
	{
		return destination;
	}

	/** @return the attributes the rule reads */
	public String[] getSources()
	{
		return sources.clone();
	}

	/** @return class implementing the rule, or null for an ExpressionRule */
	public String getRuleClassName()
	{
		return ruleClassName;
	}

	/** @return the condition, or null */
	public Expression getExpr()
	{
		return expr;
	}

	/** @return the actions */
	public List<ActionDefinition> getActions()
	{
		return actions;
	}
}
