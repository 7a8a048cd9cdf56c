package no.dravivio.common.val;

import no.dravivio.common.config.ConfigContainerImpl;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Configuration container of type "constraints": a file of constraint definitions, each also
 * registered in the default ConstraintRepositoryImpl so values find their constraint by id.
 * Elements (every one has an "id"):
 * {@code <enum id=".."><value value="1" label=".."/>..</enum>},
 * {@code <stringenum id=".."><value value=".." label=".."/>..</stringenum>},
 * {@code <int id=".." min=".." max=".."/>}, {@code <double id=".." range="min..max"/>},
 * {@code <string id=".." min=".." max=".." pattern=".."/>}.
 */
public class ConstraintContainer extends ConfigContainerImpl implements ConstraintRepository
{
	/** An empty container; the type manager sets it up. */
	public ConstraintContainer()
	{
	}

	/** Reads one constraint element. */
	@Override
	protected void readItem(Element e)
	{
		String id = e.getAttribute("id");
		String tag = e.getTagName();
		AxxValueConstraint con;
		if (tag.equals("enum"))
		{
			AxxEnumConstraint c = new AxxEnumConstraint(id);
			for (Element v : values(e))
			{
				c.addValue(Integer.parseInt(v.getAttribute("value")), v.getAttribute("label"), null,
					v.getAttribute("label"));
			}
			con = c;
		}
		else if (tag.equals("stringenum"))
		{
			AxxStringEnumConstraint c = new AxxStringEnumConstraint(id);
			for (Element v : values(e))
			{
				c.addValue(v.getAttribute("value"), v.getAttribute("label"));
			}
			con = c;
		}
		else if (tag.equals("int"))
		{
			con = new AxxIntConstraint(id, number(e, "min", Long.MIN_VALUE), number(e, "max", Long.MAX_VALUE));
		}
		else if (tag.equals("double"))
		{
			AxxDoubleConstraint c = new AxxDoubleConstraint(id);
			AxxDoubleConstraint.parseDoubleConstraint(c, e.getAttribute("range"));
			con = c;
		}
		else if (tag.equals("string"))
		{
			String pattern = e.getAttribute("pattern");
			con = new AxxStringConstraint(id, (int) number(e, "min", 0), (int) number(e, "max", 0),
				pattern.length() == 0 ? null : pattern);
		}
		else
		{
			super.readItem(e);
			return;
		}
		put(id, con);
		ConstraintRepositoryImpl.getInstance().addConstraint(con);
	}

	private static java.util.List<Element> values(Element e)
	{
		java.util.List<Element> list = new java.util.ArrayList<Element>();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
		{
			if (n instanceof Element && ((Element) n).getTagName().equals("value"))
			{
				list.add((Element) n);
			}
		}
		return list;
	}

	private static long number(Element e, String att, long def)
	{
		String s = e.getAttribute(att);
		return s.length() == 0 ? def : Long.parseLong(s.trim());
	}

	/** {@inheritDoc} */
	public Object getConstraint(String id)
	{
		Object c = get(id);
		return c != null ? c : ConstraintRepositoryImpl.getInstance().getConstraint(id);
	}
}
