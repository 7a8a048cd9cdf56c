package no.dravivio.mgt.query.avlf;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Attribute value filter: comparisons joined by AND (type 1) or OR (type 2).
 */
public class AVLFExpression implements Serializable
{
	private static final long serialVersionUID = 1L;

	/** Comparisons joined by AND. */
	public static final int AND = 1;
	/** Comparisons joined by OR. */
	public static final int OR = 2;

	private final int type;
	private final List<AVLFOperator> operators = new ArrayList<AVLFOperator>();

	/**
	 * @param type AND (1) or OR (2)
	 */
	public AVLFExpression(int type)
	{
		this.type = type;
	}

	/** Adds a comparison. */
	public void add(AVLFOperator op)
	{
		operators.add(op);
	}

	/** Adds the comparison attribute == value. */
	public void addEquals(String attribute, Object value)
	{
		add(new AVLFOperator(AVLFOperator.EQ, attribute, value));
	}

	/**
	 * @param values attribute values by name
	 * @return true if the expression holds for them (an empty expression holds)
	 */
	public boolean matches(Map<String, ?> values)
	{
		if (operators.isEmpty())
		{
			return true;
		}
		for (AVLFOperator op : operators)
		{
			boolean m = op.matches(values.get(op.getAttribute()));
			if (type == OR && m)
			{
				return true;
			}
			if (type != OR && !m)
			{
				return false;
			}
		}
		return type != OR;
	}

	/** @return the expression as text */
	public String getExpression()
	{
		StringBuilder sb = new StringBuilder();
		for (AVLFOperator op : operators)
		{
			if (sb.length() > 0)
			{
				sb.append(type == OR ? " OR " : " AND ");
			}
			sb.append(op);
		}
		return sb.toString();
	}

	@Override
	public String toString()
	{
		return getExpression();
	}
}
