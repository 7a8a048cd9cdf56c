package no.dravivio.common.val;

import java.util.ArrayList;
import java.util.List;

/**
 * The labels (usually MOIDs) of an AxxMOIDEnum with their descriptions, and how a MOID label is
 * rendered.
 */
public class AxxMOIDEnumConstraint extends AxxValueConstraint
{
	private static final long serialVersionUID = 1L;

	private final List<Object> labels = new ArrayList<Object>();
	private final List<String> descriptions = new ArrayList<String>();
	private boolean renderMoidIcon = true;
	private boolean renderMoidOid = true;

	/**
	 * @param cid constraint id
	 * @param renderMoidIcon show the MOID icon
	 * @param renderMoidOid show the MOID label
	 */
	public AxxMOIDEnumConstraint(String cid, boolean renderMoidIcon, boolean renderMoidOid)
	{
		super(cid);
		this.renderMoidIcon = renderMoidIcon;
		this.renderMoidOid = renderMoidOid;
	}

	/**
	 * Adds a label.
	 * @param label label (MOID or other object)
	 * @param description description, or null
	 */
	public void addValue(Object label, String description)
	{
		labels.add(label);
		descriptions.add(description);
	}

	/** @return position of the label, or -1 */
	int indexOf(Object label)
	{
		return labels.indexOf(label);
	}

	/** @return the label at the position, or null */
	Object getLabel(int i)
	{
		return i >= 0 && i < labels.size() ? labels.get(i) : null;
	}

	/** @return the description at the position, or null */
	String getDescription(int i)
	{
		return i >= 0 && i < descriptions.size() ? descriptions.get(i) : null;
	}

	/**
	 * @return one AxxMOIDEnum per label, in the order added
	 */
	public AxxMOIDEnum[] getAxxValueSet()
	{
		AxxMOIDEnum[] set = new AxxMOIDEnum[labels.size()];
		for (int i = 0; i < set.length; i++)
		{
			set[i] = new AxxMOIDEnum(i, this);
		}
		return set;
	}

	/** @return true to show the MOID icon */
	public boolean doRenderMoidIcon()
	{
		return renderMoidIcon;
	}

	/** @return true to show the MOID label */
	public boolean doRenderMoidOid()
	{
		return renderMoidOid;
	}

	@Override
	public boolean isValid(AxxValue value)
	{
		return !(value instanceof AxxMOIDEnum) || getLabel(((AxxMOIDEnum) value).value()) != null;
	}

	@Override
	public AxxValue createValue(Object defaultValue)
	{
		return new AxxMOIDEnum(defaultValue instanceof Number ? ((Number) defaultValue).intValue() : 0, this);
	}

	@Override
	public void accept(IAxxValueConstraintVisitor visitor)
	{
		visitor.visit(this);
	}
}
